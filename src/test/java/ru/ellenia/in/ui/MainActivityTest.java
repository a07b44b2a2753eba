package ru.ellenia.in.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.lid.android.commons.settings.PreferenceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.notify.NotifyTask;
import ru.alrafen.autogeo.other.History;
import ru.alrafen.autogeo.other.NotifyBroadcastReceiver;
import ru.alrafen.autogeo.ui.AlrafenActivity;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.AlrafenUtils;
import stub.Host;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ShopTestBase {

    @Before
    public void setUp() throws Exception {
        Fixtures.freshApp();
    }

    @Test
    public void openingShopShowsInfoAndRecordsIt() {
        MainActivity shop = openLoaded("avtomir", null, false);

        assertTrue(Host.texts(shop.findViewById(R.id.shopFrameLayout)).contains("Автомир"));
        assertEquals(Color.parseColor("#D84315"), shop.getButtonColor());
        assertEquals("101", shop.getShopId());
        assertEquals(1700000101L, shop.getPreferences().getLastUpdate("101"));
        assertTrue(new File(shop.getFullJSONPath("shop.json_avtomir")).exists());
        History history = new History(shop);
        history.loadHistoryList();
        assertEquals("avtomir", history.get(history.getLength() - 1));
        assertEquals("avtomir", new PreferenceSettings(shop).getString(NotifyTask.PUSH_LIST));
        AlarmManager alarms = (AlarmManager) shop.getSystemService(Context.ALARM_SERVICE);
        assertEquals(600000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
    }

    /** Caches a renamed copy of the shop with the given last update, then reopens it. */
    private MainActivity reopenWithCache(String lastUpdate) {
        MainActivity first = openLoaded("avtomir", null, false);
        String json = first.getShopResponse().getJsonString().replace("Автомир", "Автомир из кэша")
                .replace("1700000101", lastUpdate);
        AlrafenUtils.writeTextFile(first.getFullJSONPath("shop.json_avtomir"), json);
        first.finish();

        // Created only: the refresh's answer has not reached the main thread yet.
        final MainActivity shop = build("avtomir", null, false).create().get();
        final ShopResponse cached = shop.getShopResponse();
        assertEquals("Автомир из кэша", cached.getInfo().getCompany_name());
        Host.await(() -> shop.getShopResponse() != cached);
        return shop;
    }

    @Test
    public void reopenShowsCacheAndNotModifiedKeepsIt() {
        MainActivity shop = reopenWithCache("1700000101");
        assertEquals("Автомир из кэша", shop.getShopResponse().getInfo().getCompany_name());
    }

    @Test
    public void reopenRefreshesChangedShop() {
        MainActivity shop = reopenWithCache("1");
        assertEquals("Автомир", shop.getShopResponse().getInfo().getCompany_name());
    }

    @Test
    public void failedRefreshFallsBackToCache() {
        MainActivity first = openLoaded("avtomir", null, false);
        first.finish();
        StubServer.stop();
        try {
            final MainActivity shop = build("avtomir", null, false).create().get();
            final ShopResponse cached = shop.getShopResponse();
            Host.await(() -> shop.getShopResponse() != cached);
            assertEquals("Автомир", shop.getShopResponse().getInfo().getCompany_name());
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void failedLoadWithoutCacheShowsErrorAndLeaves() {
        StubServer.stop();
        final MainActivity shop;
        try {
            shop = open("avtomir", null, false);
            Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            StubServer.start();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shop.getString(R.string.network_error), shadowOf(dialog).getMessage().toString());
        assertFalse(shop.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(0);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void notificationTapOpensShopOnItsNews() throws Exception {
        openLoaded("avtomir", null, false).finish();
        Application app = RuntimeEnvironment.getApplication();
        new PreferenceSettings(app).set("stamp", "stamp-news");
        app.sendBroadcast(new Intent(app, NotifyBroadcastReceiver.class));
        final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Host.await(() -> notes.size() > 0);
        Intent tap = shadowOf(notes.getAllNotifications().get(0).contentIntent).getSavedIntent();

        MainActivity shop = (MainActivity) Host.follow(Robolectric.buildActivity(AlrafenActivity.class, tap).setup().get());
        final View news = shop.findViewById(R.id.newsFrameLayout);
        Host.await(() -> Host.texts(news).contains("Скидка 10% на масла"));
        assertEquals(View.VISIBLE, news.getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.shopFrameLayout).getVisibility());
        assertFalse(Host.texts(news).contains("Новый пункт выдачи"));
    }

    @Test
    public void shopNeedingNewerAppOffersTheStore() {
        MainActivity shop = openLoaded("zapchasti", null, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(0);

        Intent store = shadowOf(shop).getNextStartedActivity();
        assertEquals("market://details?id=ru.alrafen.autogeo", store.getDataString());
    }
}
