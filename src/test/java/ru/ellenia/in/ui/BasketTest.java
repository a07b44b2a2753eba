/*
 * Tests the basket and order flow reached from a shop screen: adding tile items, counts and
 * totals, the order button's checks, the template-built order form, points, card payment, the map
 * address, and refilling the form from an earlier order. Each test starts after launch() has run
 * the launcher, opens a shop with shop(), usually seeds a saved basket with saved(), then opens
 * BasketActivity from the action bar. form() goes one step further, to the parameter list, whose
 * rows are read by position; the tall w480dp-h1600dp screen matters because ListView.getChildAt
 * reaches only rows that are laid out. send() and message() handle the dialogs, and settings()
 * posts shop flags that the same test posts back in a finally block.
 */
package ru.ellenia.in.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.*;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.adapters.ImageCache;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.ellenia.in.net.history.HistoryResponse.Order.Field;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.BasketData;
import stub.Host;

/** Basket, order form, points, card payment and map address, reached from the shop screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp", shadows = BasketTest.Geocoded.class)
public class BasketTest {

    @Implements(Geocoder.class)
    public static class Geocoded {
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return found;
        }
    }

    /**
     * Kept so tests can set or read the address on the model the screens use.
     */
    AlrafenModel model;
    /**
     * The basket screen all the helpers read; open(MainActivity) sets it, or a test sets it
     * directly.
     */
    BasketActivity basket;

    @Before
    public void launch() throws Exception {
        model = Fixtures.freshApp();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host.await(launch::isFinishing);
    }

    MainActivity shop(String sid) {
        MainActivity shop = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.SID, sid)).setup().get();
        // Returns only after the shop response has arrived.
        Host.await(() -> shop.getShopResponse() != null);
        return shop;
    }

    /** Shop sid with the saved basket "id price count"..., its basket screen loaded. */
    BasketActivity open(String sid, String... entries) throws Exception {
        return open(saved(sid, entries));
    }

    /**
     * Stores the entries as a single-quoted JSON basket in the shop's preferences before the
     * basket opens. For example, "116 300 2" becomes
     * {'goodId':'116','item':{'id':'116','price':'300'},'count':2}, and several entries are joined
     * with commas.
     */
    MainActivity saved(String sid, String... entries) {
        MainActivity shop = shop(sid);
        String json = "";
        for (String entry : entries) {
            String[] e = entry.split(" ");
            json += (json.isEmpty() ? "" : ",") + "{'goodId':'" + e[0] + "','item':{'id':'" + e[0] + "','price':'" + e[1] + "'},'count':" + e[2] + "}";
        }
        shop.getPreferences().setBasket(sid, "{'goodItems':[" + json + "]}");
        return shop;
    }

    BasketActivity open(MainActivity shop) throws Exception {
        // The basket button sits in the action bar's custom view; Host.follow returns the
        // BasketActivity it started.
        shop.getSupportActionBar().getCustomView().findViewById(R.id.basketActionView).performClick();
        basket = (BasketActivity) Host.follow(shop);
        // Waits until the send button is enabled and the first basket row exists, so item(0) is
        // safe to read.
        Host.await(() -> find(R.id.sendOrderTextView).isEnabled() && item(0) != null);
        return basket;
    }

    View find(int id) {
        return basket.findViewById(id);
    }

    String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    String total() {
        // Read through the decor view, so it works on the form screen as well as on the basket
        // list.
        return text(basket.getWindow().getDecorView(), R.id.tv_total_price);
    }

    View item(int index) {
        // Rows are the children of ll_basket, in basket order.
        return ((ViewGroup) find(R.id.ll_basket)).getChildAt(index);
    }

    void tap(View view) {
        // A touch down and up at (1, 1) drive the view's touch handling rather than calling its
        // click listener directly; the settle afterwards lets the resulting work run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle(50);
    }

    String message() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from newest to oldest and skips ProgressDialog, which extends AlertDialog, so a
        // progress dialog shown during a request never counts as the message. Returns null if no
        // alert was shown.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
            }
        }
        return null;
    }

    void settings(String json) throws Exception {
        // The JSON goes to the agregate_info endpoint as the request body; getResponseCode sends
        // the request and waits for the reply.
        HttpURLConnection post = (HttpURLConnection) new URL("https://shop-api.example/api/agregate_info").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(json.getBytes("UTF-8"));
        post.getResponseCode();
    }

    void form(String sid, String... entries) throws Exception {
        open(sid, entries);
        // Settles so the basket finishes loading before the send tap opens the form.
        Host.settle(300);
        tap(find(R.id.sendOrderTextView));
        // The form is ready once paramsListView exists and has at least one row.
        Host.await(() -> find(R.id.paramsListView) != null && list().getChildCount() > 0);
    }

    ListView list() {
        return (ListView) find(R.id.paramsListView);
    }

    EditText field(int row) {
        // Text rows keep their input in editText; row numbers count the list's laid-out children.
        return (EditText) list().getChildAt(row).findViewById(R.id.editText);
    }

    /**
     * Selects the option in the row's spinner, then settles so dependent updates such as the total
     * run.
     */
    void choose(int row, int option) {
        ((Spinner) list().getChildAt(row).findViewById(R.id.spinner)).setSelection(option);
        Host.settle(50);
    }

    String send() {
        // Counting dialogs before the tap lets the wait tell a new dialog from earlier ones.
        int shown = ShadowDialog.getShownDialogs().size();
        tap(find(R.id.sendOrderTextView));
        // Done when the form has gone, as when a card order moves on to payment, or when a new
        // dialog that is not a progress dialog has appeared.
        Host.await(() -> find(R.id.paramsListView) == null
                || ShadowDialog.getShownDialogs().size() > shown && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // Null means the form was left. Otherwise this is the newest alert's message, such as the
        // missing-fields list or the accepted order.
        return find(R.id.paramsListView) == null ? null : message();
    }

    String points() {
        // Row 10 is the points row; its hint shows either the default points hint or the points
        // chosen to spend.
        return ((TextView) list().getChildAt(10).findViewById(R.id.textViewVerApp)).getHint().toString();
    }

    @Test
    public void tileItemsShowWithCountsTotalsAndCachedPhotos() throws Exception {
        MainActivity shop = shop("avtomir");
        shop.findViewById(R.id.itemsTabTextView).performClick();
        Host.await(() -> shop.getItemsResponse() != null);
        ListView tiles = (ListView) shop.findViewById(R.id.itemsListView);
        ViewGroup row = (ViewGroup) tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.row_item);
        // Tile 0 is added twice and tile 1 once, so the first basket row has count 2.
        for (int tile : new int[] {0, 0, 1}) {
            row.getChildAt(tile).findViewById(R.id.toBasketButton).performClick();
        }
        open(shop);
        ImageCache<String, Bitmap> cache = basket.getImageCache();
        String photo = basket.urlToFullImagePath(basket.getBasketData().getGoodItems().get(0).getItem().getPhotos()[0].getThumbnail_url());
        Host.await(() -> cache.get(photo) != null);
        cache.put("dropped", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // A bitmap held nowhere else is put in the cache, and garbage collection is requested up
        // to 50 times. The test expects that bitmap to be dropped while the shown photo stays
        // cached.
        for (int i = 0; i < 50 && cache.get("dropped") != null; i++) {
            System.gc();
        }
        assertNull(cache.get("dropped"));
        assertNotNull(cache.get(photo));
        assertEquals("2", text(item(0), R.id.tv_count));
        // 2 × 2590 = 5180 for the first row; the 8330 total leaves 3150 for the single tile-1
        // item.
        assertEquals("5180 руб.", text(item(0), R.id.tv_price_count));
        assertEquals("8330 руб.", total());
    }

    @Test
    public void priceChangePlusMinusTypedCountsRemovalAndEmptyBasket() throws Exception {
        open("avtomir", "116 300 2", "103 890 1");
        // The saved prices differ from the shop's current ones, so a price-change message shows;
        // item 116 now costs 350, and 2 × 350 = 700.
        assertEquals(basket.getString(R.string.price_is_change), message());
        View first = item(0);
        assertEquals("700 руб.", text(first, R.id.tv_price_count));
        tap(first.findViewById(R.id.iv_minus));
        // Two minuses from 2 stop at 1: the count never drops below one.
        tap(first.findViewById(R.id.iv_minus));
        assertEquals("1", text(first, R.id.tv_count));
        tap(first.findViewById(R.id.iv_plus));
        // Back to 2 × 350 = 700, plus 890 for item 103, gives 1590.
        assertEquals("1590 руб.", total());
        TextView count = (TextView) first.findViewById(R.id.tv_count);
        count.setText("4");
        // A typed count updates the total too: 4 × 350 + 890 = 2290.
        assertEquals("2290 руб.", total());
        // An empty or zero typed count is stored as 1.
        for (String typed : new String[] {"", "0"}) {
            count.setText(typed);
            assertEquals(1, basket.getBasketData().getGoodItemById("116").getCount());
        }
        tap(first.findViewById(R.id.iv_close));
        // Removing item 116 leaves only the 890 item.
        assertEquals("890 руб.", total());
        tap(item(0).findViewById(R.id.iv_close));
        assertEquals(View.VISIBLE, find(R.id.emptyBasketLinearLayout).getVisibility());
        // Removing the last row shows the empty view and saves a basket whose total count is "0".
        assertEquals("0", BasketData.fromJson(basket.getPreferences().getBasket("avtomir")).getTotalCount());
    }

    @Test
    public void orderButtonWaitsForTheSettingsThenChecksMinimalOrderAndAuth() throws Exception {
        MainActivity shop = saved("avtomir", "116 350 1");
        shop.getSupportActionBar().getCustomView().findViewById(R.id.basketActionView).performClick();
        // The activity is only created and started, so the send button can be checked before the
        // settings arrive: it starts disabled and enables later.
        basket = Robolectric.buildActivity(BasketActivity.class, shadowOf(shop).getNextStartedActivity()).create().start().get();
        View send = find(R.id.sendOrderTextView);
        assertFalse(send.isEnabled());
        Host.await(send::isEnabled);
        tap(send);
        // One item at 350 is below the 500 minimum, so sending shows the minimum-total message.
        assertEquals("The order total cannot be less than 500 руб.", message());

        settings("{'chbRequestAuth': true}");
        try {
            // Two items total 700, which passes the minimum, so the auth flag posted above yields
            // need_auth. Once the user is marked registered, the form opens.
            open("avtomir", "116 350 2");
            assertEquals(basket.getString(R.string.need_auth), message());
            basket.getPreferences().setRegUser(true);
            form("avtomir", "116 350 2");
        } finally {
            // Posted back in finally, so the flag is off again even when an assertion fails.
            settings("{'chbRequestAuth': false}");
        }
    }

    @Test
    public void everyTemplateTypeRendersAndMissingRequiredFieldsAreListed() throws Exception {
        // Item 101 at 2590 is above the minimum, so the form opens.
        form("avtomir", "101 2590 1");
        assertEquals("Адрес доставки", field(0).getHint().toString());
        assertNull(list().getChildAt(4).findViewById(R.id.required));
        assertNotNull(list().getChildAt(5).findViewById(R.id.tv_date));
        assertNotNull(list().getChildAt(6).findViewById(R.id.tv_time));
        assertEquals("Промокод", field(9).getHint().toString());
        assertEquals(basket.getString(R.string.points_hint), points());
        // Sending an empty form lists every required field by name, one per line after the
        // heading; row 4 is optional and is not listed.
        assertEquals("Please fill in:\nАдрес доставки\nИмя\nТелефон\nДоставка\nОплата", send());
    }

    @Test
    public void plainOrderIsSentClearsTheBasketAndTheFieldsComeBack() throws Exception {
        form("avtomir", "101 2590 1");
        // Enter ends the address and the name; the newline is not kept.
        field(0).setText("Тверская 1\n");
        field(1).setText("Иван\n");
        field(2).setText("+79001234567");
        // Option 1 of row 7 adds 300: 2590 + 300 = 2890.
        choose(7, 1);
        assertEquals("2890 руб.", total());
        choose(8, 0);
        field(9).setText("NOPE");
        field(11).setText("Домофон 5");
        // The promo code NOPE changes nothing: the accepted sum stays 2890.
        assertTrue(send().matches("Заказ №\\d+ принят. Сумма: 2890 руб."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming the message clears the basket, which shows the empty view.
        Host.await(() -> find(R.id.emptyBasketLinearLayout).getVisibility() == View.VISIBLE);

        form("avtomir", "103 890 1");
        assertEquals("Тверская 1", field(0).getText().toString());
        assertEquals("Иван", field(1).getText().toString());
        assertEquals("", field(9).getText().toString());
        assertEquals("Домофон 5", field(11).getText().toString());
        // The new form refills the address, name and comment but not the promo code, and 890 + 300
        // = 1190 shows that the row 7 choice came back too.
        assertEquals("1190 руб.", total());
    }

    void cardOrder() throws Exception {
        // shinservis uses another template: rows 0 and 1 take the name and phone, rows 2 and 3 are
        // spinners, and row 4 holds the promo code.
        form("shinservis", "201 5200 1");
        field(0).setText("Пётр");
        field(1).setText("+79001234567");
        choose(2, 1);
        choose(3, 1);
        field(4).setText("SALE10");
        // The two choices add 1000 to the 5200 item, giving 6200.
        assertEquals("6200 руб.", total());
        // A card order leaves the form for payment, so send() returns null.
        assertNull(send());
    }

    @Test
    public void proxyDiscountShowsCardPaymentStaysUnpaidUntilATransactionIdIsSet() throws Exception {
        cardOrder();
        // SALE10 takes 10% of 6200, which is 620, leaving 5580 to pay.
        String discount = "Промокод SALE10: скидка 10% на заказ\n\nDiscount: 620 руб.\nTo pay: 5580 руб.";
        List<String> texts = Host.texts(basket.getWindow().getDecorView());
        assertTrue(texts.contains(discount) && texts.contains(basket.getString(R.string.card_payment_unpaid)));
        // Backing out of the unpaid payment returns to the form with sending enabled and no alert.
        basket.onBackPressed();
        Host.settle(300);
        assertTrue(find(R.id.sendOrderTextView).isEnabled());
        assertNull(message());

        assertNull(send());
        // With a transaction id set, backing out of payment completes the order and shows the
        // accepted message followed by the discount text.
        basket.setTransactionId("T-1");
        basket.onBackPressed();
        Host.await(() -> message() != null);
        assertTrue(message().matches("Заказ №\\d+ принят. Сумма: 5580 руб.\n\n" + discount));
    }

    String pointsRow() {
        // Tapping row 10 opens the points editor; the text returned is the balance it shows.
        list().getChildAt(10).performClick();
        Host.await(() -> find(R.id.pointsEditText) != null);
        return text(basket.getWindow().getDecorView(), R.id.pointsAvailableTextView);
    }

    @Test
    public void pointsShowTheBalanceRefuseMoreFillTheHintAndTheSpentPointsLeaveIt() throws Exception {
        form("avtomir", "101 2590 1");
        for (String points : new String[] {"30", null, "30"}) {
            assertEquals("Points available: 150", pointsRow());
            EditText typed = (EditText) find(R.id.pointsEditText);
            // 151 is above the 150 balance and is refused, leaving the field empty.
            typed.setText("151");
            assertEquals("", typed.getText().toString());
            typed.setText(points);
            // null skips points through noPointsButton, and "30" spends them through
            // usePointsButton. Across the three passes, skipping after a choice restores the
            // default hint and a later choice sets it again.
            find(points == null ? R.id.noPointsButton : R.id.usePointsButton).performClick();
            Host.await(() -> find(R.id.paramsListView) != null && list().getChildCount() > 0);
            assertEquals(points == null ? basket.getString(R.string.points_hint) : "Points to spend: 30", points());
        }
        field(0).setText("Тверская 1");
        field(1).setText("Иван");
        field(2).setText("+79001234567");
        choose(7, 1);
        choose(8, 0);
        // The order is sent with the 30 points chosen in the last pass.
        assertTrue(send().startsWith("Заказ №"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.await(() -> find(R.id.emptyBasketLinearLayout).getVisibility() == View.VISIBLE);
        form("avtomir", "103 890 1");
        // The next order shows 150 − 30 = 120.
        assertEquals("Points available: 120", pointsRow());
    }

    static long volleyThreads() {
        // Counts the live Volley NetworkDispatcher threads in the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void aKnownLocationIsSavedAndTheShopRefreshed() throws Exception {
        // The count taken before any screen opens is the baseline for the thread checks.
        long idle = volleyThreads();
        form("avtomir", "101 2590 1");
        ShopResponse before = basket.getShopResponse();
        Host.settle(500);
        // With no known location, the shop response is not replaced during the wait.
        assertSame(before, basket.getShopResponse());
        basket.onBackPressed();
        // Setting an address on the model and then tapping send makes the basket fetch a new shop
        // response.
        model.setAddress("Тверская 1", 55.76, 37.61);
        Host.settle(50);
        tap(find(R.id.sendOrderTextView));
        Host.await(() -> basket.getShopResponse() != before);
        // Each screen's request queue stops with it: only the shown one's four threads run.
        Host.await(() -> volleyThreads() == idle + 4);
        basket.onBackPressed();
        Host.await(() -> volleyThreads() == idle + 4);
    }

    @Test
    public void theMapSetsTheAddressWhenTheSettingsDisableTyping() throws Exception {
        // Address typing is disabled only while the form opens and is then posted back. The form
        // opened in the meantime still sends the address row to the map.
        settings("{'disableAddressInputInCart': true}");
        try {
            form("avtomir", "101 2590 1");
        } finally {
            settings("{'disableAddressInputInCart': false}");
        }
        // With typing disabled, tapping the address row starts the map activity.
        field(0).performClick();
        Address found = new Address(Locale.ROOT);
        found.setAddressLine(0, "Невский пр., 1");
        found.setLatitude(59.93);
        found.setLongitude(30.31);
        // The Geocoder shadow returns this address for the lookup below.
        Geocoded.found = Collections.singletonList(found);
        Activity map = Host.follow(basket);
        ((EditText) map.findViewById(R.id.addressEditText)).setText("Невский 1");
        map.findViewById(R.id.findAddressButton).performClick();
        // A found address finishes the map and stores its line and coordinates in the model.
        assertTrue(map.isFinishing());
        assertEquals("Невский пр., 1", model.getAddress());
        assertEquals(59.93, model.getLattitude(), 0.001);
    }

    @Test
    public void fieldsOfAPreviousOrderFillTheForm() throws Exception {
        shop("avtomir");
        // Each Field carries a template id, a type and a value: id 2 fills the name row, and id 8
        // selects Курьер in the row 7 spinner.
        ArrayList<Field> fields = new ArrayList<>(Arrays.asList(new Field(2, "text", "Иван"), new Field(8, "price", "Курьер"), new Field(99, "text", "x")));
        basket = Robolectric.buildActivity(BasketActivity.class, new Intent().putExtra(BasketActivity.SID, "avtomir")
                .putExtra(BasketActivity.FIELDS, fields)).setup().get();
        // Shows the order form at once, without tapping send.
        basket.showInfoFragment(false, -1);
        Host.await(() -> find(R.id.paramsListView) != null && list().getChildCount() > 0);
        assertEquals("Иван", field(1).getText().toString());
        // Курьер is option 1 of row 7.
        assertEquals(1, ((Spinner) list().getChildAt(7).findViewById(R.id.spinner)).getSelectedItemPosition());
    }
}
