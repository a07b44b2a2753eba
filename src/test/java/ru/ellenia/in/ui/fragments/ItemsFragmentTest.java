/*
 * Tests the catalogue tab of the avtomir shop. Each test opens the shop, switches to the items tab
 * and waits for the first page of items. The list shows two item tiles per row, plus a last
 * spinner row while more pages remain; scrolling to that row loads the next page. The helpers map
 * an item's position to its row and tile, and page forward until a wanted item id has loaded, so
 * that the tests can click tiles and check prices, search, sorting and the basket rules.
 */
package ru.ellenia.in.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.other.Preferences;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.ui.MainActivity;
import stub.Host;

@RunWith(RobolectricTestRunner.class)
public class ItemsFragmentTest {

    /**
     * Reassigned by the basket test when it reopens the shop, which is why the helpers read this
     * field rather than a local.
     */
    private MainActivity shop;

    @Before
    public void openCatalogueTab() throws Exception {
        Fixtures.freshApp();
        shop = open();
        shop.findViewById(R.id.itemsTabTextView).performClick();
        Host.await(() -> shop.getItemsResponse() != null);
    }

    private static MainActivity open() {
        // Only the shop id is put in the intent, so the shop opens without city mode.
        Intent intent = new Intent().putExtra(MainActivity.SID, "avtomir");
        final MainActivity shop = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.await(() -> shop.getShopResponse() != null);
        return shop;
    }

    private ListView list() {
        return (ListView) shop.findViewById(R.id.itemsListView);
    }

    private ItemsResponse.Item[] items() {
        return shop.getItemsResponse().getItems();
    }

    /** Scrolls to the spinner slot and waits for the next page. */
    private void nextPage() {
        // Remembers the current count, because the wait has to see the list grow, not merely be
        // non-empty.
        final int loaded = items().length;
        // The last adapter position is the spinner row, and selecting it is what triggers the next
        // load.
        list().setSelection(list().getAdapter().getCount() - 1);
        Host.await(() -> items().length > loaded);
    }

    /** The tile of the item at index, as the list binds it. */
    private View tile(int index) {
        ListAdapter adapter = list().getAdapter();
        // With two tiles a row, item 3 is in row 1 and is child 1 of that row's container.
        View row = adapter.getView(index / 2, null, list());
        return ((ViewGroup) row.findViewById(R.id.row_item)).getChildAt(index % 2);
    }

    private int index(String id) {
        // Pages forward until the id appears. If it never does, nothing here stops the loop.
        while (true) {
            for (int i = 0; i < items().length; i++) {
                if (items()[i].getId().equals(id)) {
                    return i;
                }
            }
            nextPage();
        }
    }

    private String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    private void addToBasket(String id) {
        tile(index(id)).findViewById(R.id.toBasketButton).performClick();
    }

    private String lastDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void tilesShowPricesTwoARowAndLoadNextPagesAtTheSpinner() {
        assertEquals(10, items().length);
        // Ten items make five rows of tiles, plus the spinner row, for 6.
        assertEquals(6, list().getAdapter().getCount());
        View discounted = tile(0);
        assertEquals("Масло моторное 5W-40, 4 л", text(discounted, R.id.tv_title));
        assertEquals("2890 руб.", text(discounted, R.id.tv_price));
        // A discounted tile strikes through its old price and shows the new price in a separate
        // view.
        assertTrue((((TextView) discounted.findViewById(R.id.tv_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("2590 руб.", text(discounted, R.id.tvDiscountPrice));
        assertEquals("3150 руб.", text(tile(1), R.id.tv_price));

        nextPage();
        assertEquals(20, items().length);
        nextPage();
        assertEquals(25, items().length);
        // With 25 items there are 13 rows of tiles, the last one holding one tile. The count of 13
        // means no spinner row is left once everything has loaded.
        assertEquals(13, list().getAdapter().getCount());
        assertEquals("200 points", text(tile(index("122")), R.id.tv_price));
    }

    @Test
    public void searchTermLoadsAndPagesAsSearch() {
        TextView search = (TextView) shop.findViewById(R.id.searchEditText);
        search.setText("С");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.await(() -> "С".equals(shop.getItemsResponse().getTitle()));
        // A search clears the chosen item id, so the pages that follow are fetched as a search.
        assertEquals("", shop.getItemId());
        assertEquals(6, list().getAdapter().getCount());
        nextPage();
        assertEquals(14, items().length);
        // Fourteen items fill 7 rows and no spinner row is left.
        assertEquals(7, list().getAdapter().getCount());
        for (ItemsResponse.Item item : items()) {
            assertTrue(item.getName(), item.getName().toLowerCase().contains("с"));
        }

        // 19 own items and 2 merged: the second page ends past the own total, and the spinner
        // still loads the last merged item.
        search.setText("р");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.await(() -> "р".equals(shop.getItemsResponse().getTitle()));
        nextPage();
        nextPage();
        assertEquals(21, items().length);
    }

    @Test
    public void sortChoiceSendsItsCodeForFirstAndNextPages() {
        Spinner sort = (Spinner) shop.findViewById(R.id.sortSpinner);
        String[] firstIds = {"101", "117", "122", "119", "121"};
        for (int choice = 0; choice < firstIds.length; choice++) {
            sort.setSelection(choice);
            final String first = firstIds[choice];
            // Each sort position must bring its own first item, and each wait is for that change.
            Host.await(() -> items()[0].getId().equals(first));
        }
        // The code saved for the last choice, position 4, is 3, so the position in the spinner is
        // not the code that is sent.
        assertEquals(3, new Preferences(shop, null).getSort());
        nextPage();
        for (int i = 1; i < items().length; i++) {
            // Pages after the first keep the order: the effective price never rises from one item
            // to the next.
            assertTrue(price(items()[i - 1]).compareTo(price(items()[i])) >= 0);
        }
    }

    private static BigDecimal price(ItemsResponse.Item item) {
        // The discount price wins when there is one, matching the price the tile shows in front.
        return new BigDecimal(item.getDiscount_price() != null ? item.getDiscount_price() : item.getPrice());
    }

    @Test
    public void tappingTileShowsTheItem() {
        tile(1).findViewById(R.id.itemLinearLayout).performClick();
        assertEquals("Масло моторное 5W-30, 4 л", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("3150 руб.", lastDialogMessage());
    }

    @Test
    public void basketButtonAddsCountsSavesAndBlinks() {
        addToBasket("101");
        addToBasket("101");
        addToBasket("106");
        // Two taps on 101 and one on 106 give a count of 2 for 101 and a basket total of 3.
        assertEquals(2, shop.getBasketData().getGoodItemById("101").getCount());
        assertEquals(View.VISIBLE, shop.getSupportActionBar().getCustomView().findViewById(R.id.iv_blink).getVisibility());
        TextView counter = (TextView) shop.getSupportActionBar().getCustomView().findViewById(R.id.basketCountTextView);
        assertEquals("3", counter.getText().toString());

        shop.finish();
        shop = open();
        // The basket survives a reopen, so it is stored and not kept only in memory.
        assertEquals("3", shop.getBasketData().getTotalCount());
        counter = (TextView) shop.getSupportActionBar().getCustomView().findViewById(R.id.basketCountTextView);
        assertEquals("3", counter.getText().toString());
    }

    @Test
    public void basketButtonRefusesUnorderableLoyaltyUnregisteredAndOverLimit() {
        addToBasket("121");
        assertTrue(lastDialogMessage().contains(shop.getString(R.string.item_dont_available)));
        addToBasket("122");
        assertTrue(lastDialogMessage().contains(shop.getString(R.string.error_login_points)));
        // Neither refused item was added.
        assertEquals("0", shop.getBasketData().getTotalCount());

        new Preferences(shop, null).setRegUser(true);
        addToBasket("122");
        addToBasket("123");
        // Once the user is registered, 122 is added for 200 points. 123 is then refused with a
        // message naming 500, so the points total stays at 200.
        assertEquals("200", shop.getBasketData().getTotalPoints());
        assertTrue(lastDialogMessage().contains(" 500 "));
        assertNotEquals(null, shop.getBasketData().getGoodItemById("122"));
    }
}
