/*
 * Walks the account flows through chains of real activities against the test server. next reads
 * the intent the previous screen started, checks its target class and builds that activity, so
 * every step also checks the navigation. Forms are filled with type and submitted by a click, and
 * logIn resets toasts first, so waiting for any toast waits for that login's own answer. State is
 * checked through SessionManager and DatabaseHelper as well as on screen, including that logout
 * empties the local cart and wish list. The server's outbox supplies the code texted in the
 * forgotten-password flow.
 */
package com.prinovel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.prinovel.AppTest;
import com.prinovel.MainActivity;
import com.prinovel.R;
import com.prinovel.activity.MyAccountActivity;
import com.prinovel.activity.SettingsActivity;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in and out, the account hub, profile, change password, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * If nothing was started, next is null and getComponent throws. It returns the controller
     * rather than the activity, so a caller can drive the lifecycle, as the hub does with pause
     * and resume.
     */
    private static <T extends Activity> ActivityController<T> next(Class<T> type, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitToast(final String text) {
        // Matches the exact text only; a toast with the same text left from earlier would end the
        // wait at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // Submits the login form and waits for the answer.
    private static void logIn(final LoginActivity login, String mobile, String password) {
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_password, password);
        // Without the reset, the previous attempt's toast would end the wait before this answer
        // arrives.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void guestLogsInFromTheDrawerAndEditsTheProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView rows = main.findViewById(R.id.recycler_main);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer handler is called directly; a guest is sent to LoginActivity, and a signed-in
        // user to MyAccountActivity, as the second call shows.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_account));
        LoginActivity login = next(LoginActivity.class, main).get();

        login.findViewById(R.id.btn_login).performClick();
        // An empty form is refused at once, with the error on the mobile field and no wait.
        assertEquals("This field is required", ((TextInputLayout) login.findViewById(R.id.input_layout_mobile)).getError());
        // A wrong password leaves the login open, and the right one finishes it and stores user 1
        // in the session.
        logIn(login, "9876543210", "wrong99");
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        logIn(login, "9876543210", "secret123");
        waitFor(login::isFinishing);
        assertEquals("1", new SessionManager(main).getLoginSession().get("user_id"));

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_account));
        ActivityController<MyAccountActivity> hub = next(MyAccountActivity.class, main);
        assertEquals("Asha Verma", text(hub.get(), R.id.tv_name));
        assertEquals("9876543210", text(hub.get(), R.id.tv_mobile));
        assertEquals("asha@example.com", text(hub.get(), R.id.tv_email));

        hub.get().findViewById(R.id.rlProfile).performClick();
        final ProfileActivity profile = next(ProfileActivity.class, hub.get()).get();
        assertEquals("Asha", text(profile, R.id.et_first_name));
        type(profile, R.id.et_last_name, "Rao");
        type(profile, R.id.et_email, "asha.rao@example.com");
        profile.findViewById(R.id.btn_submit).performClick();
        // The profile saves and finishes; pausing and resuming the hub makes it show the new last
        // name and email from the session.
        waitFor(profile::isFinishing);
        hub.pause().resume();
        assertEquals("Asha Rao", text(hub.get(), R.id.tv_name));
        assertEquals("asha.rao@example.com", text(hub.get(), R.id.tv_email));
    }

    @Test
    public void passwordChangeRefusesBadInputAndLogoutClearsTheStore() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLoginSession("1", "Asha", "Verma", "9876543210", "asha@example.com");
        MyAccountActivity hub = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        hub.findViewById(R.id.rlSetting).performClick();
        SettingsActivity settings = next(SettingsActivity.class, hub).get();
        settings.findViewById(R.id.rlChangePassword).performClick();
        final ChangePasswordActivity change = next(ChangePasswordActivity.class, settings).get();

        type(change, R.id.et_pass, "secret123");
        type(change, R.id.et_new_pass, "newpass1");
        type(change, R.id.et_re_pass, "newpass2");
        // Mismatched new passwords are refused on the form with an error on the repeat field,
        // before the old password is checked.
        change.findViewById(R.id.btn_submit).performClick();
        assertEquals("Passwords do not match", ((EditText) change.findViewById(R.id.et_re_pass)).getError());
        type(change, R.id.et_pass, "wrong12");
        type(change, R.id.et_re_pass, "newpass1");
        change.findViewById(R.id.btn_submit).performClick();
        // A wrong old password passes the form but is refused by the server; the right one then
        // finishes the screen.
        waitToast("Your old password is wrong");
        type(change, R.id.et_pass, "secret123");
        change.findViewById(R.id.btn_submit).performClick();
        waitFor(change::isFinishing);

        // Seeds the local cart and wish list so that clearing them on logout can be seen.
        DatabaseHelper db = new DatabaseHelper(hub);
        ProductDTO dto = new ProductDTO();
        dto.setId("103");
        dto.setSale_price("50");
        dto.setDiscount("0");
        dto.setDiscount_type("amount");
        db.addToCart(dto);
        db.addToWishList(dto);
        // Logout asks for confirmation, and the positive button clears the session, cart and wish
        // list and then starts LoginActivity.
        hub.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(0, db.getCartCount());
        assertEquals(0, db.getAllWishListItems().size());
        assertFalse(new SessionManager(hub).isLoggedIn());

        LoginActivity login = next(LoginActivity.class, hub).get();
        // The changed password now logs user 1 back in with the stored email.
        logIn(login, "9876543210", "newpass1");
        waitFor(login::isFinishing);
        assertEquals("asha@example.com", new SessionManager(login).getLoginSession().get("email"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class, login).get();
        // An unknown number gets a toast and no next screen, and the submit button stays enabled
        // for a corrected number.
        type(forget, R.id.et_mobile, "9000000000");
        forget.findViewById(R.id.btn_submit).performClick();
        waitToast("This mobile number is not registered");
        assertNull(shadowOf(forget).getNextStartedActivity());

        // A refused number can be corrected and sent again.
        assertTrue(forget.findViewById(R.id.btn_submit).isEnabled());
        type(forget, R.id.et_mobile, "9123456780");
        forget.findViewById(R.id.btn_submit).performClick();
        waitToast("A code has been sent to 9123456780");
        final ResetPasswordActivity reset = next(ResetPasswordActivity.class, forget).get();
        // The phone passed through the session does not leave anyone logged in.
        assertFalse(new SessionManager(reset).isLoggedIn());

        // A code the server did not send is refused with 'Invalid code' and the screen stays open.
        type(reset, R.id.et_otp, "abc");
        type(reset, R.id.et_password, "fresh12");
        type(reset, R.id.et_re_pass, "fresh12");
        reset.findViewById(R.id.btn_submit).performClick();
        waitToast("Invalid code");
        // The texted code is the last word of the first outbox message.
        String sms = server.outbox().get(0);
        type(reset, R.id.et_otp, sms.substring(sms.lastIndexOf(' ') + 1));
        reset.findViewById(R.id.btn_submit).performClick();
        waitFor(reset::isFinishing);
        assertFalse(new SessionManager(reset).isLoggedIn());

        Intent back = shadowOf(reset).getNextStartedActivity();
        // assertEquals checks that FLAG_ACTIVITY_CLEAR_TOP is the only flag, so the reset returns
        // to the login already on the stack instead of starting a new task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        logIn(again, "9123456780", "fresh12");
        waitFor(again::isFinishing);
        // 9123456780 is user 2's number, which now logs in with the new password.
        assertEquals("2", new SessionManager(again).getLoginSession().get("user_id"));
    }
}
