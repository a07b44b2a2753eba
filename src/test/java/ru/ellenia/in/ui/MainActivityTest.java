/*
 * Drives the shop screen end to end against StubServer, with each test starting from
 * Fixtures.freshApp(). The build helper puts the shop id and city mode into the launch intent, and
 * openLoaded waits until a shop response has arrived. Tests then tap views, follow the activities
 * each tap starts through Host.follow, and read dialogs, toasts and notifications from
 * Robolectric's shadows. Several tests stop StubServer to force the offline path and restart it in
 * a finally block so the following steps and tests find it running.
 */
package ru.ellenia.in.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import com.lid.android.commons.settings.PreferenceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.UUID;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.other.NotifyBroadcastReceiver;
import ru.alrafen.autogeo.ui.AlrafenActivity;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.AlrafenUtils;
import stub.Host;
import stub.StubServer;

/** The shop and its screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Only builds the controller, so callers choose how far to drive the lifecycle: setup() for a
     * shown shop, create() to look at the state before the main thread has run anything else.
     */
    private static ActivityController<MainActivity> build(String sid, boolean cityMode) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra(MainActivity.SID, sid).putExtra(MainActivity.CITY_MODE, cityMode));
    }

    /**
     * Blocks until the shop response is set, so callers can read the shop info and action bar
     * right after.
     */
    private static MainActivity openLoaded(String sid, boolean cityMode) {
        MainActivity activity = build(sid, cityMode).setup().get();
        Host.await(() -> activity.getShopResponse() != null);
        return activity;
    }

    @Before
    public void setUp() throws Exception {
        Fixtures.freshApp();
    }

    /**
     * Server JSON for avtomir, fetched on the first reopenWithCache call of a test and reused by
     * the later calls of that same test, because JUnit makes a new instance for each test.
     */
    private String loaded;

    /** Caches a renamed copy of the shop, reopens it: the name shown once refreshed. */
    private String reopenWithCache(String lastUpdate, boolean serverDown) {
        // The first visit opens the shop over the network so that the cache file is written from a
        // real server answer.
        if (loaded == null) {
            MainActivity first = openLoaded("avtomir", false);
            loaded = first.getShopResponse().getJsonString();
            first.finish();
        }
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shop.json_avtomir");
        // The cache differs from the server in two ways: the company name gets a marker suffix and
        // the marker 1700000101 is swapped for lastUpdate. The caller can then tell from the
        // returned name which copy the refresh kept.
        AlrafenUtils.writeTextFile(cache.getPath(), loaded.replace("Автомир", "Автомир из кэша").replace("1700000101", lastUpdate));
        if (serverDown) {
            StubServer.stop();
        }
        try {
            // Created only: the refresh's answer has not reached the main thread yet.
            MainActivity shop = build("avtomir", false).create().get();
            // Holds this exact object so the wait below can detect a new response by reference,
            // even when the new one carries the same name.
            ShopResponse cached = shop.getShopResponse();
            assertEquals("Автомир из кэша", cached.getInfo().getCompany_name());
            Host.await(() -> shop.getShopResponse() != cached);
            return shop.getShopResponse().getInfo().getCompany_name();
        } finally {
            // Runs even when an assertion fails, so the next call or test does not start with the
            // server down.
            StubServer.start();
        }
    }

    @Test
    public void reopenShowsCacheThenRefreshesIt() {
        // With an unchanged marker the refreshed shop keeps the cached name. With marker 1 it
        // takes the server's name. With the server down it falls back to the cache, and no alert
        // is left showing.
        assertEquals("Автомир из кэша", reopenWithCache("1700000101", false));
        assertEquals("Автомир", reopenWithCache("1", false));
        assertEquals("Автомир из кэша", reopenWithCache("1", true));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void failedLoadWithoutCacheShowsErrorAndLeaves() {
        // There is no cache here because each test starts fresh, so the network failure has
        // nothing to fall back on.
        StubServer.stop();
        MainActivity shop;
        try {
            shop = build("avtomir", false).setup().get();
            Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            StubServer.start();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shop.getString(R.string.network_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the finishing check.
        Host.settle(0);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void notificationTapOpensShopOnItsNews() throws Exception {
        openLoaded("avtomir", false).finish();
        Application app = RuntimeEnvironment.getApplication();
        // Sets a stamp before broadcasting to NotifyBroadcastReceiver, which then posts a
        // notification.
        new PreferenceSettings(app).set("stamp", "stamp-news");
        app.sendBroadcast(new Intent(app, NotifyBroadcastReceiver.class));
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Host.await(() -> notes.size() > 0);
        // Reads the intent saved inside the notification's PendingIntent. Launching
        // AlrafenActivity with it must lead on to MainActivity.
        Intent tap = shadowOf(notes.getAllNotifications().get(0).contentIntent).getSavedIntent();

        MainActivity shop = (MainActivity) Host.follow(Robolectric.buildActivity(AlrafenActivity.class, tap).setup().get());
        View news = shop.findViewById(R.id.newsFrameLayout);
        Host.await(() -> Host.texts(news).contains("Скидка 10% на масла"));
        assertEquals(View.VISIBLE, news.getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.shopFrameLayout).getVisibility());
        // Only the expected news item is shown, not the other one.
        assertFalse(Host.texts(news).contains("Новый пункт выдачи"));
    }

    /**
     * The action bar buttons live in a custom view, not in a menu, so they are clicked directly
     * and the main looper is settled afterwards.
     */
    private static void tapActionBar(MainActivity shop, int id) {
        shop.getSupportActionBar().getCustomView().findViewById(id).performClick();
        Host.settle(0);
    }

    @Test
    public void settingsShowAboutBlockWithLinksOrHideIt() {
        MainActivity shop = openLoaded("avtomir", false);
        tapActionBar(shop, R.id.settingsActionView);

        View about = shop.findViewById(R.id.aboutLayout);
        assertEquals(View.VISIBLE, about.getVisibility());
        assertTrue(Host.texts(about).contains("Запчасти и масла с 2005 года."));
        assertEquals(View.GONE, shop.findViewById(R.id.selectCityButton).getVisibility());
        shop.findViewById(R.id.button1).performClick();
        // button1 opens the shop's site, and button2 starts a chooser that wraps a mailto intent.
        assertEquals("http://avtomir.example", shadowOf(shop).getNextStartedActivity().getDataString());
        shop.findViewById(R.id.button2).performClick();
        Intent mail = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getDataString().startsWith("mailto:shop@avtomir.example"));

        tapActionBar(shop, R.id.backActionView);
        // Going back removes the about block from the view tree instead of hiding it.
        assertNull(shop.findViewById(R.id.aboutLayout));

        AlrafenModel.getInstance().stamp = "s";
        MainActivity noAbout = openLoaded("shinservis", false);
        // The shinservis shop is expected to have no about block, so it is only hidden.
        settings(noAbout);
        assertEquals(View.GONE, noAbout.findViewById(R.id.aboutLayout).getVisibility());
    }

    @Test
    public void favouriteBoxShowsAddsDeletesAndOfflineComesFromTheCache() throws Exception {
        // Sets a random stamp before opening, and the favourite box is then expected to start
        // unchecked.
        AlrafenModel.getInstance().stamp = UUID.randomUUID().toString();
        MainActivity shop = openLoaded("briz", false);
        CheckBox box = settings(shop);
        assertFalse(box.isChecked());
        box.performClick();
        // The click starts a request. Waiting for its dialog to close keeps the next steps from
        // racing it.
        awaitLoaded();

        tapActionBar(shop, R.id.backActionView);
        box = settings(shop);
        assertTrue(box.isChecked());
        tapActionBar(shop, R.id.backActionView);
        StubServer.stop();
        try {
            box = settings(shop);
            // With the server stopped, the checked state still comes from the cache. The click's
            // failed request then leaves the box checked.
            assertTrue(box.isChecked());
            box.performClick();
            awaitLoaded();
        } finally {
            StubServer.start();
        }
        assertTrue(box.isChecked());
    }

    /**
     * Opens settings and waits for their load to finish before handing back the favourite
     * checkbox.
     */
    private static CheckBox settings(MainActivity shop) {
        tapActionBar(shop, R.id.settingsActionView);
        awaitLoaded();
        return (CheckBox) shop.findViewById(R.id.checkBox);
    }

    private static void awaitLoaded() {
        // Precondition: some alert dialog has already been shown, otherwise getLatestAlertDialog
        // returns null and the wait throws.
        Host.await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void cityModeSettingsLeadToCities() throws Exception {
        MainActivity shop = openLoaded("city-msk", true);
        tapActionBar(shop, R.id.settingsActionView);
        // In city mode the logo, text and both link buttons of the settings are all hidden.
        for (int id : new int[]{R.id.logo, R.id.text, R.id.button1, R.id.button2}) {
            assertEquals(View.GONE, shop.findViewById(id).getVisibility());
        }
        new PreferenceSettings(shop).set(ScopesActivity.CITY_SELECTED_ITEM, "city-msk");
        shop.findViewById(R.id.selectCityButton).performClick();

        assertTrue(shop.isFinishing());
        // Choosing another city clears the saved city and closes the shop, which then opens the
        // city list.
        assertEquals("", new PreferenceSettings(shop).getString(ScopesActivity.CITY_SELECTED_ITEM));
        assertTrue(Host.follow(shop) instanceof ScopesActivity);
    }

    @Test
    public void chosenCityOpensItsShopNowAndAtNextLaunch() throws Exception {
        AlrafenActivity home = Robolectric.buildActivity(AlrafenActivity.class).setup().get();
        // The fifth option of the home menu, at index 4, opens the city list.
        shadowOf(home).clickMenuItem(4);
        ScopesActivity cities = (ScopesActivity) Host.follow(home);
        ListView list = (ListView) cities.findViewById(R.id.scopesListView);
        Host.await(() -> list.getAdapter() != null);
        assertEquals("Москва", list.getAdapter().getItem(0));
        // Item 1 is the city after Москва; its shop is expected to be the Saint Petersburg one.
        shadowOf(list).performItemClick(1);

        MainActivity shop = (MainActivity) Host.follow(cities);
        Host.await(() -> shop.getShopResponse() != null);
        assertEquals("Автогео Санкт-Петербург", shop.getShopResponse().getInfo().getCompany_name());

        new PreferenceSettings(shop).set("stamp", "saved-stamp");
        // Resets the app after a stamp is saved. LaunchActivity must then reopen the chosen city
        // straight away, in city mode.
        Fixtures.freshApp();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals("city-spb", next.getStringExtra(MainActivity.SID));
        assertTrue(next.getBooleanExtra(MainActivity.CITY_MODE, false));
    }

    @Test
    public void questionShowsErrorWhenEmptyAndClosesWhenSent() throws Exception {
        MainActivity shop = openLoaded("avtomir", false);
        tapActionBar(shop, R.id.questionActionView);
        QuestionActivity question = (QuestionActivity) Host.follow(shop);
        View send = question.findViewById(R.id.sendButton);
        send.performClick();
        // An empty question only gives a toast, and the screen stays open.
        Host.await(() -> "Введите текст вопроса".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(question.isFinishing());

        ((EditText) question.findViewById(R.id.questionEditText)).setText("Есть 5W-30?");
        send.performClick();
        // Sending shows the loading task's progress dialog first, so the wait is for the result
        // dialog that replaces it.
        Host.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Вопрос отправлен, магазин ответит вам", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(0);
        assertTrue(question.isFinishing());
    }
}
