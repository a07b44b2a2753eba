package ru.ellenia.in.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.db.AppDatabase;
import com.lid.android.commons.db.RawResourceSchemeLoader;
import com.lid.android.commons.settings.PreferenceSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.notify.NotifyTask;
import ru.alrafen.autogeo.other.History;
import ru.alrafen.autogeo.other.IntentUtils;
import ru.alrafen.autogeo.other.Preferences;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.net.shop.ShopBackgroundReceiver;
import ru.ellenia.in.net.shop.ShopReceiver;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.net.shop.ShopTask;
import ru.ellenia.in.other.AlrafenUtils;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.ShopSidProvider;
import ru.ellenia.in.ui.fragments.ItemsFragment;
import ru.ellenia.in.ui.fragments.NewsFragment;
import ru.ellenia.in.ui.fragments.ShopFragment;
import ru.ellenia.in.ui.fragments.ShopSettingsFragment;

/**
 * <code><pre>
 * CLASS:
 *  Активность одного магазина.
 *
 * RESPONSIBILITIES:
 *  Открывает магазин по sid: сразу показывает сохранённый shop.json_&lt;sid&gt; и обновляет его
 *  в фоне, а без него загружает магазин. Вкладки: 0 - о магазине, 1 - каталог, 2 - новости;
 *  из панели действий открываются настройки магазина и вопрос магазину.
 * </pre></code>
 */
public class MainActivity extends CommonActivity implements ShopSidProvider {

    public static final String SID = "SID";
    public static final String NEWS_ID = "NEWS_ID";
    public static final String CITY_MODE = "CITY_MODE";

    /** The action-bar custom view's items, one per updateActionBar flag; 0 marks a free slot. */
    private static final int[] ACTION_BAR_ITEMS = {R.id.backActionView, 0, R.id.titleActionView,
            R.id.shopMenuActionView, 0, 0, 0, 0};
    private static final int[] TABS = {R.id.shopTabTextView, R.id.itemsTabTextView, R.id.newsTabTextView};
    private static final int[] TAB_FRAMES = {R.id.shopFrameLayout, R.id.itemsFrameLayout, R.id.newsFrameLayout};

    private String sid;
    private String newsId;
    private boolean cityMode;
    private String shopId;
    private int buttonColor;
    private int selectedTab;
    private ShopFragment shopFragment;
    private NewsFragment newsFragment;

    /** Opens the shop sid; newsId (or null) names a news item to show, cityMode a city's shop. */
    public static void open(Context context, String sid, String newsId, boolean cityMode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(SID, sid);
        intent.putExtra(NEWS_ID, newsId);
        intent.putExtra(CITY_MODE, cityMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The history is recorded in the app's database, also when the system restores this screen
        // without the launcher having opened it.
        AppDatabase.init(this, "alrafen.sql", new RawResourceSchemeLoader(R.raw.alrafen));
        setContentView(R.layout.activity_main);
        sid = getIntent().getStringExtra(SID);
        newsId = getIntent().getStringExtra(NEWS_ID);
        cityMode = getIntent().getBooleanExtra(CITY_MODE, false);
        buttonColor = getResources().getColor(R.color.shop_default_button);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.shop_action_bar);
        View custom = bar.getCustomView();
        custom.findViewById(R.id.backActionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        custom.findViewById(R.id.settingsActionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShopSettings();
            }
        });
        custom.findViewById(R.id.questionActionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, QuestionActivity.class));
            }
        });
        custom.findViewById(R.id.basketActionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBasket();
            }
        });
        // The basket saved for this shop is restored and counted.
        updateActionBarCounter();
        // Until a shop is there, only its title place shows.
        updateActionBar(false, false, true, false, false, false, false, false);

        for (int i = 0; i < TABS.length; i++) {
            final int tab = i;
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedTab(tab);
                }
            });
        }

        FragmentManager fm = getSupportFragmentManager();
        shopFragment = (ShopFragment) fm.findFragmentById(R.id.shopFrameLayout);
        if (shopFragment == null) {
            shopFragment = new ShopFragment();
            fm.beginTransaction().add(R.id.shopFrameLayout, shopFragment).commit();
            fm.executePendingTransactions();
        }
        setSelectedTab(0);
        loadShop();
    }

    /**
     * A cached shop shows at once and is refreshed in the background (a 304 keeps it); with no
     * cache the shop loads in the foreground.
     */
    private void loadShop() {
        String cached = AlrafenUtils.readTextFile(getFullJSONPath("shop.json_" + sid));
        if (!cached.isEmpty()) {
            ShopResponse response = new ShopResponse().fromJsonString(cached);
            new ShopReceiver<ShopResponse>(this).onSuccess(response);
            new ShopTask(this, new ShopBackgroundReceiver<ShopResponse>(this), 0, sid, null,
                    getPreferences().getLastUpdate(shopId), false).execute(new Params[0]);
        } else {
            new ShopTask(this, new ShopReceiver<ShopResponse>(this), R.string.loading, sid, null, 0, true)
                    .execute(new Params[0]);
        }
    }

    @Override
    public String getShopSidValue() {
        return sid;
    }

    public String getShopSid() {
        return sid;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getNewsId() {
        return newsId;
    }

    public boolean isCityMode() {
        return cityMode;
    }

    public Preferences getPreferences() {
        return new Preferences(this, null);
    }

    /** The viewing history, loaded so that a new entry keeps the earlier ones. */
    public History getHistory() {
        History history = new History(this);
        history.loadHistoryList();
        return history;
    }

    public ShopFragment getShopFragment() {
        return shopFragment;
    }

    /** Shows tab 0 (shop), 1 (catalogue) or 2 (news); the catalogue and the news load when first shown. */
    public void setSelectedTab(int tab) {
        selectedTab = tab;
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TAB_FRAMES[i]).setVisibility(i == tab ? View.VISIBLE : View.GONE);
        }
        paintTabs();
        if (tab == 2 && newsFragment == null) {
            showNewsFragment(null, false);
        }
        if (tab == 1 && itemsFragment == null) {
            showItemsFragment();
        }
    }

    /** Shows the news item newsId (all the shop's news for null) on tab 2. */
    public void showNewsFragment(String newsId, boolean showLoading) {
        newsFragment = NewsFragment.newInstance(sid, newsId, showLoading);
        getSupportFragmentManager().beginTransaction().replace(R.id.newsFrameLayout, newsFragment).commit();
    }

    /** The shop's colour: the selected tab shows it; kept for the screens that read it. */
    public void setButtonColor(int color) {
        buttonColor = color;
        paintTabs();
    }

    public int getButtonColor() {
        return buttonColor;
    }

    private void paintTabs() {
        for (int i = 0; i < TABS.length; i++) {
            TextView tab = (TextView) findViewById(TABS[i]);
            if (i == selectedTab) {
                tab.setBackgroundColor(buttonColor);
                tab.setTextColor(getResources().getColor(R.color.shop_tab_selected_text));
            } else {
                tab.setBackgroundColor(getResources().getColor(R.color.shop_tab_background));
                tab.setTextColor(getResources().getColor(R.color.shop_tab_text));
            }
        }
    }

    /**
     * Shows (true) or hides each item of the action-bar custom view, in the order of
     * ACTION_BAR_ITEMS: back, (free), the shop's name, the shop menu (settings, question),
     * (four free). A free slot has no item yet.
     */
    public void updateActionBar(boolean b1, boolean b2, boolean b3, boolean b4,
                                boolean b5, boolean b6, boolean b7, boolean b8) {
        View custom = getSupportActionBar().getCustomView();
        boolean[] shown = {b1, b2, b3, b4, b5, b6, b7, b8};
        for (int i = 0; i < shown.length; i++) {
            if (ACTION_BAR_ITEMS[i] != 0) {
                custom.findViewById(ACTION_BAR_ITEMS[i]).setVisibility(shown[i] ? View.VISIBLE : View.GONE);
            }
        }
        if (shopResponse != null) {
            ((TextView) custom.findViewById(R.id.titleActionView)).setText(shopResponse.getInfo().getCompany_name());
        }
    }

    /** When the shop needs a newer app than this one, offers the update in the store. */
    public void checkVersion() {
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (shopResponse == null || versionCode >= shopResponse.getMin_app_version()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.update_app_title)
                .setMessage(R.string.update_app_message)
                .setPositiveButton(R.string.update_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentUtils.openStore(MainActivity.this, "market://details?id=" + getPackageName());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    /** Adds sid to the push list, the shops whose notifications the user gets. */
    public void addToPushList(String sid) {
        PreferenceSettings settings = new PreferenceSettings(this);
        List<String> sids = new ArrayList<>(Arrays.asList(TextUtils.split(settings.getString(NotifyTask.PUSH_LIST), ",")));
        if (!sids.contains(sid)) {
            sids.add(sid);
            settings.set(NotifyTask.PUSH_LIST, TextUtils.join(",", sids));
        }
    }

    private void showShopSettings() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.mainFrameLayout, new ShopSettingsFragment())
                .addToBackStack(null)
                .commit();
    }

    /** Leaves the shown screen (the shop settings) for the shop, or leaves the shop. */
    public void goBack() {
        if (isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            updateActionBar(false, false, true, true, false, false, false, false);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private ItemsFragment itemsFragment;
    private ItemsResponse itemsResponse;
    private BasketData basketData;
    /** The catalogue group the items are of: "0" is the whole catalogue. */
    private String itemId = "0";
    /** The price range of the items, null for no bound. */
    private String filterPriceStart;
    private String filterPriceEnd;
    /** The item parameter filters, "name:value" each. */
    private List<String> paramFilters = new ArrayList<>();

    /** Shows the catalogue on tab 1; its first page loads then. */
    private void showItemsFragment() {
        itemsFragment = new ItemsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.itemsFrameLayout, itemsFragment).commit();
    }

    public ItemsFragment getItemsFragment() {
        return itemsFragment;
    }

    /** The loaded items of the catalogue tab, null before its first page. */
    public ItemsResponse getItemsResponse() {
        return itemsResponse;
    }

    public void setItemsResponse(ItemsResponse itemsResponse) {
        this.itemsResponse = itemsResponse;
    }

    /** The catalogue group shown; "" while the items are a search's. */
    public String getItemId() {
        return itemsFragment != null && !itemsFragment.getTerm().isEmpty() ? "" : itemId;
    }

    public String getFilterPriceStart() {
        return filterPriceStart;
    }

    public String getFilterPriceEnd() {
        return filterPriceEnd;
    }

    public List<String> getParamFilters() {
        return paramFilters;
    }

    /** The basket of this shop, as last saved for its sid (empty at first). */
    public BasketData getBasketData() {
        if (basketData == null) {
            basketData = BasketData.fromJson(getPreferences().getBasket(sid));
        }
        return basketData;
    }

    /** Saves the basket for this shop's sid. */
    public void saveBasketToPreferences() {
        getPreferences().setBasket(sid, getBasketData().toJson());
    }

    /** Shows the number of pieces in the basket on the action bar's basket entry; none when empty. */
    public void updateActionBarCounter() {
        TextView counter = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.basketCountTextView);
        String count = getBasketData().getTotalCount();
        counter.setText(count);
        counter.setVisibility("0".equals(count) ? View.GONE : View.VISIBLE);
    }

    /** Opens this shop's basket (the basket screen, with the shop's sid). */
    private void openBasket() {
        Intent intent = new Intent(this, BasketActivity.class);
        intent.putExtra(BasketActivity.SID, sid);
        startActivity(intent);
    }

    /** Back from the basket screen, whose changes are in the saved basket. */
    @Override
    protected void onRestart() {
        super.onRestart();
        basketData = null;
        updateActionBarCounter();
    }
}
