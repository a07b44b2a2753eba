package ru.ellenia.in.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

    private String loaded;

    /** Caches a renamed copy of the shop with the given last update; the name shown once refreshed. */
    private String reopenWithCache(String lastUpdate, boolean serverDown) {
        if (loaded == null) {
            MainActivity first = openLoaded("avtomir", null, false);
            loaded = first.getShopResponse().getJsonString();
            first.finish();
        }
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shop.json_avtomir");
        AlrafenUtils.writeTextFile(cache.getPath(), loaded.replace("Автомир", "Автомир из кэша").replace("1700000101", lastUpdate));
        if (serverDown) {
            StubServer.stop();
        }
        try {
            // Created only: the refresh's answer has not reached the main thread yet.
            final MainActivity shop = build("avtomir", null, false).create().get();
            final ShopResponse cached = shop.getShopResponse();
            assertEquals("Автомир из кэша", cached.getInfo().getCompany_name());
            Host.await(() -> shop.getShopResponse() != cached);
            return shop.getShopResponse().getInfo().getCompany_name();
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void reopenShowsCacheThenRefreshesIt() {
        assertEquals("Автомир из кэша", reopenWithCache("1700000101", false));
        assertEquals("Автомир", reopenWithCache("1", false));
        // A failed refresh falls back to the cache, with no error.
        assertEquals("Автомир из кэша", reopenWithCache("1", true));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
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
}
