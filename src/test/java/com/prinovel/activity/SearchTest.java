/*
 * Checks product search in two stages against the test server. SearchActivity's toolbar SearchView
 * requests hints only from the third letter and pages through them as the list grows.
 * SearchResultActivity receives the submitted query in the 'query' extra and lists, sorts, filters
 * and adds to the cart. text scrolls a position into view and settles before reading, since
 * RecyclerView has view holders only for laid-out rows. Screenshots are taken under native
 * graphics at a fixed screen size.
 */
package com.prinovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.prinovel.AppTest;
import com.prinovel.MainActivity;
import com.prinovel.R;
import com.prinovel.database.DatabaseHelper;
import com.prinovel.model.ProductDTO;
import com.prinovel.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Hints from the third letter, paged; the result list with its row actions, sort and filter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SearchTest extends AppTest {

    private static String text(RecyclerView rv, int pos, int id) {
        rv.scrollToPosition(pos);
        settle(100);
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    private static SearchResultActivity openResults(Intent intent) {
        // The long pause lets the first page and any following pages arrive before the caller
        // counts rows.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        settle(1500);
        return results;
    }

    @Test
    public void searchFromTheToolbarHintsPagesAndSubmits() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).setLoginSession("1", "Asha", "Verma", "9876543210", "asha@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SearchView searchView = search.findViewById(R.id.action_search);
        final RecyclerView hints = search.findViewById(R.id.recycler_search);

        // Two letters send nothing; the third fills the hints, and the list pages on to all 13,
        // also after another key has paged.
        searchView.setQuery("tea", false);
        // A first three-letter query gives three hints before the rice queries start.
        waitFor(() -> hints.getAdapter().getItemCount() == 3);
        settle(500);
        // 'ri' has two letters, so no request starts and the progress view stays hidden.
        searchView.setQuery("ri", false);
        assertEquals(View.GONE, search.findViewById(R.id.progress_search).getVisibility());
        searchView.setQuery("ric", false);
        waitFor(() -> hints.getAdapter().getItemCount() == 13);
        settle(1000);
        screenshot(search, "search_hints_ric");
        // Hint 0 is product 101 under Rice & Grains while hint 10 is under Oils, so matches span
        // categories.
        assertEquals("Basmati Rice 1 kg", text(hints, 0, R.id.tv_title));
        assertEquals("Rice & Grains", text(hints, 0, R.id.tv_category));
        assertEquals("Oils", text(hints, 10, R.id.tv_category));

        // A hint opens its product's detail.
        hints.scrollToPosition(0);
        settle(100);
        hints.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The hint sends its ProductDTO under 'list', the extra that productIntent also uses.
        assertEquals("101", ((ProductDTO) detail.getExtras().getParcelable("list")).getId());

        // Submitting with true starts SearchResultActivity with the query in 'query'.
        searchView.setQuery("rice", true);
        Intent submitted = shadowOf(search).getNextStartedActivity();
        assertEquals("rice", submitted.getStringExtra("query"));

        // The result list, titled with the query, pages to all 13; a row adds to the cart.
        SearchResultActivity results = openResults(submitted);
        final RecyclerView rows = results.findViewById(R.id.recycler_search);
        waitFor(() -> rows.getAdapter().getItemCount() == 13);
        assertEquals("rice", results.getTitle().toString());
        // The row's cart button stores product 101 locally with quantity 1, and the same row's
        // tv_quantity then shows 1.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_cart).performClick();
        settle(1000);
        assertEquals(1, new DatabaseHelper(results).getProductQty("101"));
        assertEquals("1", text(rows, 0, R.id.tv_quantity));
        screenshot(results, "search_result_rice");

        // Sort: cheapest first.
        results.findViewById(R.id.btn_sort).performClick();
        settle(500);
        screenshot(results, "search_result_sorted");
        // Each price is read in list order and must be at least the one before it, starting from
        // 0.
        double last = 0;
        for (int i = 0; i < 13; i++) {
            double price = Double.parseDouble(text(rows, i, R.id.tv_price));
            assertTrue(price >= last);
            last = price;
        }

        // Filter: Red Rice (stock 0) and Jeera Rice (no stock) go; scrolling brings no page again.
        results.findViewById(R.id.btn_filter).performClick();
        // Scrolling far down after the filter must load no further page, or the two dropped
        // products would return and the count would go above 13 - 2 = 11.
        rows.scrollToPosition(0);
        settle(500);
        screenshot(results, "search_result_filtered");
        rows.scrollBy(0, 5000);
        settle(1500);
        assertEquals(11, rows.getAdapter().getItemCount());
        for (int i = 0; i < 11; i++) {
            assertTrue(!text(rows, i, R.id.tv_quantity).equals("Out of stock"));
        }
    }

    @Test
    public void aKeyWithoutMatchesShowsTheServersMessage() {
        // 'xyz' matches nothing, so the hints stay empty and the server's message is shown as a
        // toast.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView searchView = search.findViewById(R.id.action_search);
        searchView.setQuery("xyz", false);
        waitFor(() -> "No product found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.recycler_search)).getAdapter().getItemCount());

        // The reset means the next toast check can only pass on a toast raised by
        // SearchResultActivity itself.
        ShadowToast.reset();
        SearchResultActivity results = openResults(new Intent(search, SearchResultActivity.class).putExtra("query", "xyz"));
        assertEquals("No product found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) results.findViewById(R.id.recycler_search)).getAdapter().getItemCount());
    }
}
