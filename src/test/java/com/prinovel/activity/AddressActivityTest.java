/*
 * Signs user "1" in through SessionManager, opens AddressActivity and works its list against the
 * test server, which starts with two addresses. The add form is filled from two parallel arrays
 * and saved once with an empty pin code to check the required-field error, then saved again. The
 * new row is then edited and the first row deleted. A second AddressActivity instance confirms
 * that the server kept both the edit and the delete.
 */
package com.prinovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.prinovel.AppTest;
import com.prinovel.R;
import com.prinovel.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The address book adds, edits and deletes through the form, which refuses empty fields. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AddressActivityTest extends AppTest {

    /**
     * Reads a row's combined city line. The row must be laid out, or
     * findViewHolderForAdapterPosition returns null.
     */
    private static String city(RecyclerView rows, int pos) {
        return ((TextView) rows.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.tv_city)).getText().toString();
    }

    @Test
    public void addEditAndDelete() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLoginSession("1", "Asha", "Verma", "9876543210", "asha@example.com");
        AddressActivity book = Robolectric.buildActivity(AddressActivity.class).setup().get();
        final RecyclerView rows = book.findViewById(R.id.recycler_address);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);

        book.findViewById(R.id.btn_add).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // ids and values must stay the same length and in the same order; the last pair leaves the
        // pin code empty for the refusal check below.
        int[] ids = {R.id.et_name, R.id.et_mobile, R.id.et_building, R.id.et_locality, R.id.et_city, R.id.et_state, R.id.et_country, R.id.et_pin_code};
        String[] values = {"Asha Verma", "9876543210", "7 Hill Road", "Bandra", "Mumbai", "Maharashtra", "India", ""};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        // The pin code is empty: refused, nothing sent; the landmark may stay empty.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(book.getString(R.string.error_field_required), ((EditText) form.findViewById(R.id.et_pin_code)).getError().toString());
        assertNull(((EditText) form.findViewById(R.id.et_landmark)).getError());
        // A fixed wait, not waitFor, because the check is that nothing arrives: the count must
        // still be 2 after a request would have had time to land.
        settle(300);
        assertEquals(2, rows.getAdapter().getItemCount());

        ((EditText) form.findViewById(R.id.et_pin_code)).setText("400050");
        form.findViewById(R.id.btn_save).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        // The line joins city, pin code and state as "city, pin - state", and the new address is
        // appended at position 2.
        assertEquals("Mumbai, 400050 - Maharashtra", city(rows, 2));

        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("7 Hill Road", ((EditText) edit.findViewById(R.id.et_building)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_city)).setText("Pune");
        edit.findViewById(R.id.btn_save).performClick();
        // The count stays at three after saving, so an edited address replaces its row and does
        // not add one.
        waitFor(() -> city(rows, 2).startsWith("Pune"));
        assertEquals(3, rows.getAdapter().getItemCount());

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // The book reopened shows what the server kept.
        AddressActivity again = Robolectric.buildActivity(AddressActivity.class).setup().get();
        // After the first address was deleted, the edited one has moved to position 1.
        final RecyclerView kept = again.findViewById(R.id.recycler_address);
        waitFor(() -> kept.getAdapter().getItemCount() == 2);
        assertEquals("Pune, 400050 - Maharashtra", city(kept, 1));
    }
}
