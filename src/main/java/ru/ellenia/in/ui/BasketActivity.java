package ru.ellenia.in.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.adapters.ImageCache;
import ru.alrafen.autogeo.other.AlrafenUtils;
import ru.ellenia.in.net.history.HistoryResponse;
import ru.ellenia.in.net.order.OrderResponse;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.Preferences;
import ru.ellenia.in.other.ShopSidProvider;
import ru.ellenia.in.ui.fragments.BasketFragment;
import ru.ellenia.in.ui.fragments.CardPaymentFragment;
import ru.ellenia.in.ui.fragments.InfoFragment;
import ru.ellenia.in.ui.fragments.PointsFragment;

/**
 * <code><pre>
 * CLASS:
 *  Корзина магазина.
 *
 * RESPONSIBILITIES:
 *  Shows the basket of the shop it is opened with, then the order form, the points choice and
 *  the card payment; holds the basket (saved per shop), the shop data, the order's answer and
 *  the card payment's transaction id.
 * </pre></code>
 */
public class BasketActivity extends CommonActivity implements ShopSidProvider {

    /** The sid of the shop, whose data is cached (shop.json_sid) by the shop screen. */
    public static final String SID = "SID";
    /** The fields of a previous order to fill the order form with (an ArrayList of Field). */
    public static final String FIELDS = "FIELDS";

    private String sid;
    private BasketData basketData;
    private OrderResponse orderResponse;
    private String transactionId;
    private int bonusCount = -1;
    private final ImageCache<String, Bitmap> imageCache = new ImageCache<String, Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alrafen_activity);
        sid = getIntent().getStringExtra(SID);
        shopResponse = new ShopResponse().fromJsonString(
                ru.ellenia.in.other.AlrafenUtils.readTextFile(getFullJSONPath("shop.json_" + sid)));
        basketData = BasketData.fromJson(getPreferences().getBasket(sid));
        setTitle(shopResponse.getInfo().getCompany_name());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new BasketFragment()).commit();
        }
    }

    @Override
    public String getShopSidValue() {
        return sid;
    }

    public String getSid() {
        return sid;
    }

    /** The shop's id, under which its last update time is kept. */
    public String getShopId() {
        return "" + shopResponse.getInfo().getShop_id();
    }

    public BasketData getBasketData() {
        return basketData;
    }

    public void setBasketData(BasketData basketData) {
        this.basketData = basketData;
    }

    public void saveBasketToPreferences() {
        getPreferences().setBasket(sid, basketData.toJson());
    }

    public Preferences getPreferences() {
        return new Preferences(this, null);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<HistoryResponse.Order.Field> getFields() {
        return (ArrayList<HistoryResponse.Order.Field>) getIntent().getSerializableExtra(FIELDS);
    }

    public int getSelectColor() {
        return Color.parseColor(shopResponse.getInfo().getParams().getButton_color());
    }

    public String _getCurrentCurrency() {
        return shopResponse.getInfo().getParams().getCurrency();
    }

    /** A screen's heading: underlined, in the shop's colour. */
    public void setUnderlineTextView(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setTextColor(getSelectColor());
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * b1 shows the arrow back to the basket, b8 the shop's name as the title; the other flags
     * name items these screens do not have.
     */
    public void updateActionBar(boolean b1, boolean b2, boolean b3, boolean b4,
                                boolean b5, boolean b6, boolean b7, boolean b8) {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(b1);
        bar.setDisplayShowTitleEnabled(b8);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The order form; bonusCount is the client's points balance, -1 while unknown. */
    public void showInfoFragment(boolean disableInputCart, int bonusCount) {
        this.bonusCount = bonusCount;
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putBoolean("disable_input_cart", disableInputCart);
        args.putInt("bonus_count", bonusCount);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    public void showPointsFragment(PointsFragment.PointsListener listener) {
        showFragment(PointsFragment.newInstance(bonusCount, listener));
    }

    /** The card payment of the created order orderId; params are the order form's values. */
    public void showCardPaymentFragment(float price, String proxyMessage, Map<Integer, Object> params, long orderId) {
        showFragment(CardPaymentFragment.newInstance(getPriceString("" + price), proxyMessage, orderId));
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * An order went through: the basket is marked to be cleared and the text shown; OK leads back
     * to the basket, which then clears.
     */
    public void showOrderDone(String success) {
        getPreferences().setNeedClearBasket(true);
        AlrafenUtils.showMessage(this, success, R.string.order_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }

    /** After a failed order request the order form can be sent again. */
    public void enableOrderForm() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (shown instanceof InfoFragment) {
            ((InfoFragment) shown).enabledButton(true);
        }
    }

    public OrderResponse getOrderResponse() {
        return orderResponse;
    }

    public void setOrderResponse(OrderResponse orderResponse) {
        this.orderResponse = orderResponse;
    }

    /** The card payment's transaction id, set when the payment service reports a payment. */
    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /** Where the item photo at url is kept in the app's files. */
    public String urlToFullImagePath(String url) {
        return new File(getFilesDir(), "images/" + url.replaceAll("[^A-Za-z0-9._-]", "_")).getAbsolutePath();
    }

    public ImageCache<String, Bitmap> getImageCache() {
        return imageCache;
    }
}
