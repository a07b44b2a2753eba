package ru.ellenia.in.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.ui.MapActivity;
import ru.ellenia.in.net.shop.ShopResponse;
import stub.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class OrderFormTest {

    private AlrafenModel model;
    private BasketActivity basket;

    @Before
    public void fresh() throws Exception {
        model = Fixtures.freshApp();
    }

    /** The order form of shop sid's basket, opened with the basket's order button. */
    private void form(String sid, String... entries) throws Exception {
        basket = Baskets.open(sid, entries);
        Baskets.tap(basket.findViewById(R.id.sendOrderTextView));
        Host.await(() -> basket.findViewById(R.id.paramsListView) != null && list().getChildCount() > 0);
    }

    private ListView list() {
        return (ListView) basket.findViewById(R.id.paramsListView);
    }

    private View row(int position) {
        return list().getChildAt(position);
    }

    private EditText field(int position) {
        return (EditText) row(position).findViewById(R.id.editText);
    }

    private void choose(int position, int option) {
        ((Spinner) row(position).findViewById(R.id.spinner)).setSelection(option);
        Host.settle(50);
    }

    private String total() {
        return ((TextView) basket.findViewById(R.id.tv_total_price)).getText().toString();
    }

    /** Sends the form; the message it leads to, or null when the card payment opens. */
    private String send() {
        final int shown = ShadowDialog.getShownDialogs().size();
        Baskets.tap(basket.findViewById(R.id.sendOrderTextView));
        Host.await(() -> basket.findViewById(R.id.paramsListView) == null
                || ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().getClass().equals(ProgressDialog.class));
        return basket.findViewById(R.id.paramsListView) == null ? null : Baskets.message();
    }

    private void pick(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(50);
    }

    @Test
    public void everyTemplateTypeRendersAndMissingRequiredFieldsAreListed() throws Exception {
        form("avtomir", "101 2590 1");
        assertEquals(12, list().getChildCount());
        assertEquals("Адрес доставки", field(0).getHint().toString());
        assertEquals("E-mail", field(3).getHint().toString());
        assertNull(row(4).findViewById(R.id.required));
        assertEquals(View.INVISIBLE, row(5).findViewById(R.id.required).getVisibility());
        row(5).findViewById(R.id.tv_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, 31);
        pick(date);
        assertEquals("Дата доставки 31.12.2026", ((TextView) row(5).findViewById(R.id.tv_date)).getText().toString());
        row(6).findViewById(R.id.tv_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        pick(time);
        assertEquals("Время доставки 09:05", ((TextView) row(6).findViewById(R.id.tv_time)).getText().toString());
        assertEquals(2, ((Spinner) row(7).findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("Промокод", field(9).getHint().toString());
        assertEquals(basket.getString(R.string.points_hint), ((TextView) row(10).findViewById(R.id.textViewVerApp)).getHint().toString());

        assertEquals("Please fill in:\nАдрес доставки\nИмя\nТелефон\nДоставка\nОплата", send());
    }

    @Test
    public void plainOrderIsSentClearsTheBasketAndContactsComeBack() throws Exception {
        form("avtomir", "101 2590 1");
        field(0).setText("Москва, Тверская 1");
        field(1).setText("Иван");
        field(2).setText("+79001234567");
        choose(7, 1);
        assertEquals("2890 руб.", total());
        choose(8, 0);
        field(9).setText("NOPE");
        field(11).setText("Домофон 5");
        assertTrue(send().matches("Заказ №\\d+ принят. Сумма: 2890 руб."));
        pick(ShadowAlertDialog.getLatestAlertDialog());
        Host.await(() -> basket.findViewById(R.id.emptyBasketLinearLayout) != null
                && basket.findViewById(R.id.emptyBasketLinearLayout).getVisibility() == View.VISIBLE);

        form("avtomir", "103 890 1");
        assertEquals("Москва, Тверская 1", field(0).getText().toString());
        assertEquals("Иван", field(1).getText().toString());
        assertEquals("", field(9).getText().toString());
        assertEquals("Домофон 5", field(11).getText().toString());
        assertEquals("1190 руб.", total());
    }

    /** Name, phone, delivery by courier with its price, the payment option and a promo code. */
    private void fillProxyShop(int payment) {
        field(0).setText("Пётр");
        field(1).setText("+79001234567");
        choose(2, 1);
        choose(3, payment);
        field(4).setText("SALE10");
    }

    @Test
    public void proxyShopShowsTheDiscountAndACardOrderCompletesWithATransactionId() throws Exception {
        form("shinservis", "201 5200 1");
        fillProxyShop(1);
        assertEquals("6200 руб.", total());
        assertNull(send());
        String discount = "Промокод SALE10: скидка 10% на заказ\n\nDiscount: 620 руб.\nTo pay: 5580 руб.";
        assertTrue(Host.texts(basket.getWindow().getDecorView()).contains(discount));
        basket.setTransactionId("T-1");
        basket.onBackPressed();
        Host.await(() -> Baskets.message() != null);
        assertTrue(Baskets.message().matches("Заказ №\\d+ принят. Сумма: 5580 руб.\n\n" + discount));
        assertTrue(basket.getPreferences().getNeedClearBasket());
    }

    @Test
    public void cardPaymentStandInLeavesTheOrderUnpaid() throws Exception {
        form("shinservis", "201 5200 1");
        fillProxyShop(1);
        send();
        assertTrue(Host.texts(basket.getWindow().getDecorView()).contains(basket.getString(R.string.card_payment_unpaid)));
        basket.onBackPressed();
        Host.await(() -> basket.findViewById(R.id.paramsListView) != null);
        Host.settle(300);
        assertTrue(basket.findViewById(R.id.sendOrderTextView).isEnabled());
        assertNull(Baskets.message());
        assertFalse(basket.getPreferences().getNeedClearBasket());
    }

    @Test
    public void pointsFillTheHintAndValueAndNoneRestoresTheHint() throws Exception {
        form("avtomir", "101 2590 1");
        row(10).performClick();
        Host.await(() -> basket.findViewById(R.id.pointsEditText) != null);
        ((EditText) basket.findViewById(R.id.pointsEditText)).setText("30");
        basket.findViewById(R.id.usePointsButton).performClick();
        Host.await(() -> basket.findViewById(R.id.paramsListView) != null && list().getChildCount() > 0);
        assertEquals("Points to spend: 30", ((TextView) row(10).findViewById(R.id.textViewVerApp)).getHint().toString());
        row(10).performClick();
        Host.await(() -> basket.findViewById(R.id.noPointsButton) != null);
        basket.findViewById(R.id.noPointsButton).performClick();
        Host.await(() -> basket.findViewById(R.id.paramsListView) != null && list().getChildCount() > 0);
        assertEquals(basket.getString(R.string.points_hint), ((TextView) row(10).findViewById(R.id.textViewVerApp)).getHint().toString());
    }

    @Test
    public void aKnownLocationIsSavedAndTheShopRefreshed() throws Exception {
        form("avtomir", "101 2590 1");
        ShopResponse before = basket.getShopResponse();
        Host.settle(500);
        assertSame(before, basket.getShopResponse());

        basket.onBackPressed();
        model.setAddress("Тверская 1", 55.76, 37.61);
        Host.settle(50);
        Baskets.tap(basket.findViewById(R.id.sendOrderTextView));
        Host.await(() -> basket.getShopResponse() != before);
        assertNotSame(before, basket.getShopResponse());
    }

    @Test
    public void addressIsReadOnlyAndOpensTheMapWhenTheSettingsSaySo() throws Exception {
        model.setAddress("Невский пр., 1", 59.93, 30.31);
        Baskets.settings("{\"disableAddressInputInCart\": true}");
        try {
            form("avtomir", "101 2590 1");
        } finally {
            Baskets.settings("{\"disableAddressInputInCart\": false}");
        }
        assertEquals("Невский пр., 1", field(0).getText().toString());
        assertFalse(field(0).isFocusable());
        field(0).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(basket).getNextStartedActivity().getComponent().getClassName());
    }
}
