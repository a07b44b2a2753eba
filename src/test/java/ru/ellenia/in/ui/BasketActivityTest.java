package ru.ellenia.in.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.ui.fragments.InfoFragment;
import stub.Host;

@RunWith(RobolectricTestRunner.class)
public class BasketActivityTest {

    @Before
    public void fresh() throws Exception {
        Fixtures.freshApp();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(BasketActivity basket, int index) {
        return ((ViewGroup) basket.findViewById(R.id.ll_basket)).getChildAt(index);
    }

    private static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void itemsFromTheTilesShowWithCountsAndTotals() throws Exception {
        MainActivity shop = Baskets.shop("avtomir");
        shop.findViewById(R.id.itemsTabTextView).performClick();
        Host.await(() -> shop.getItemsResponse() != null);
        ListView tiles = (ListView) shop.findViewById(R.id.itemsListView);
        ViewGroup firstRow = (ViewGroup) tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.row_item);
        firstRow.getChildAt(0).findViewById(R.id.toBasketButton).performClick();
        firstRow.getChildAt(0).findViewById(R.id.toBasketButton).performClick();
        firstRow.getChildAt(1).findViewById(R.id.toBasketButton).performClick();

        BasketActivity basket = Baskets.open(shop);
        assertEquals("Масло моторное 5W-40, 4 л", text(row(basket, 0), R.id.tv_title));
        assertEquals("2", text(row(basket, 0), R.id.tv_count));
        assertEquals("5180 руб.", text(row(basket, 0), R.id.tv_price_count));
        assertEquals("3150 руб.", text(row(basket, 1), R.id.tv_price_count));
        assertEquals("3", text(basket.getWindow().getDecorView(), R.id.tv_total_count));
        assertEquals("8330 руб.", text(basket.getWindow().getDecorView(), R.id.tv_total_price));
    }

    @Test
    public void plusMinusTypedCountsAndRemoval() throws Exception {
        BasketActivity basket = Baskets.open("avtomir", "116 350 1", "103 890 1");
        View first = row(basket, 0);
        Baskets.tap(first.findViewById(R.id.iv_plus));
        assertEquals("2", text(first, R.id.tv_count));
        assertEquals("700 руб.", text(first, R.id.tv_price_count));
        assertEquals("1590 руб.", text(basket.getWindow().getDecorView(), R.id.tv_total_price));
        Baskets.tap(first.findViewById(R.id.iv_minus));
        Baskets.tap(first.findViewById(R.id.iv_minus));
        assertEquals("1", text(first, R.id.tv_count));

        TextView count = (TextView) first.findViewById(R.id.tv_count);
        count.setText("4");
        assertEquals(4, basket.getBasketData().getGoodItemById("116").getCount());
        assertEquals("2290 руб.", text(basket.getWindow().getDecorView(), R.id.tv_total_price));
        count.setText("");
        assertEquals(1, basket.getBasketData().getGoodItemById("116").getCount());
        count.setText("0");
        assertEquals(1, basket.getBasketData().getGoodItemById("116").getCount());

        Baskets.tap(first.findViewById(R.id.iv_close));
        assertEquals("890 руб.", text(basket.getWindow().getDecorView(), R.id.tv_total_price));
        Baskets.tap(row(basket, 0).findViewById(R.id.iv_close));
        assertEquals(View.VISIBLE, basket.findViewById(R.id.emptyBasketLinearLayout).getVisibility());
        assertEquals("0", BasketData.fromJson(basket.getPreferences().getBasket("avtomir")).getTotalCount());
    }

    @Test
    public void aChangedServerPriceShowsTheWarning() throws Exception {
        BasketActivity basket = Baskets.open("avtomir", "116 300 2");
        assertEquals(basket.getString(R.string.price_is_change), dialog());
        assertEquals("700 руб.", text(basket.getWindow().getDecorView(), R.id.tv_total_price));
    }

    @Test
    public void orderButtonWaitsForSettingsThenChecksMinimalOrderAndAuth() throws Exception {
        MainActivity shop = Baskets.shop("avtomir");
        shop.getPreferences().setBasket("avtomir", "{\"goodItems\":[{\"goodId\":\"116\",\"item\":{\"id\":\"116\",\"price\":\"350\"},\"count\":1}]}");
        shop.getSupportActionBar().getCustomView().findViewById(R.id.basketActionView).performClick();
        BasketActivity started = Robolectric.buildActivity(BasketActivity.class, shadowOf(shop).getNextStartedActivity()).create().start().get();
        View send = started.findViewById(R.id.sendOrderTextView);
        assertFalse(send.isEnabled());
        Host.await(send::isEnabled);
        Baskets.tap(send);
        assertEquals("The order total cannot be less than 500 руб.", dialog());

        Baskets.settings("{\"chbRequestAuth\": true}");
        try {
            BasketActivity basket = Baskets.open("avtomir", "116 350 2");
            assertEquals(basket.getString(R.string.need_auth), dialog());
            basket.getPreferences().setRegUser(true);
            basket = Baskets.open("avtomir", "116 350 2");
            Baskets.tap(basket.findViewById(R.id.sendOrderTextView));
            Host.settle(100);
            assertTrue(basket.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InfoFragment);
        } finally {
            Baskets.settings("{\"chbRequestAuth\": false}");
        }
    }
}
