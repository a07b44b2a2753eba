/*
 * Checks the notification receiver. A broadcast fetches notes from the stub server for the shops
 * in PUSH_LIST, posts a notification and schedules a repeating alarm. sendNotification routes a
 * note to a news item, a shop or the launcher according to its fields, and setAlarmManager sets
 * the poll interval in minutes. Fetches run on the calling thread, so idling the main looper
 * completes a broadcast. Tests that broadcast first set the stamp and PUSH_LIST preferences.
 */
package ru.alrafen.autogeo.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.lid.android.commons.settings.PreferenceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.UUID;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.notify.NotifyResponse;
import ru.alrafen.autogeo.ui.AlrafenActivity;
import ru.ellenia.in.ui.LaunchActivity;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotifyBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager manager;
    /**
     * Shadows expose posted notifications and scheduled alarms so they can be inspected.
     */
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Fixtures.freshApp();
        // The fetch runs in place, so a broadcast is complete once the main looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the receiver and its in-place fetch before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts exactly one notification and returns the intent its tap would start.
     */
    private Intent posted() {
        assertEquals(1, notifications.size());
        return shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void bootSetsAlarmAndPostsWaitingNoteOnce() throws Exception {
        PreferenceSettings settings = new PreferenceSettings(app);
        settings.set("stamp", UUID.randomUUID().toString());
        settings.set("PUSH_LIST", "101");

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Notification note = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.application_name), note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Новая акция: скидка 10% на все пиццы до воскресенья", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = posted();
        // The request code comes from the note's shop, here 101.
        assertEquals(101, shadowOf(note.contentIntent).getRequestCode());
        AlrafenActivity opened = Robolectric.buildActivity(AlrafenActivity.class, tap).setup().get();
        assertEquals("101", opened.getNotifySid());
        // The tap intent carries the sid and news id through to the opened activity.
        assertEquals("7", opened.getNotifyNewsId());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // Ten minutes by default: 10 * 60 * 1000 = 600000 ms.
        assertEquals(600000, alarm.getIntervalMs());

        // The alarm fires: the delivered note is not shown again.
        manager.cancelAll();
        // Firing the alarm's pending intent reruns the fetch, and the note already delivered must
        // not reappear even after the shade was cleared.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void ofTwoNotesOfOneShopInOnePollTheShownOneOpensWhatItNames() {
        PreferenceSettings settings = new PreferenceSettings(app);
        settings.set("stamp", UUID.randomUUID().toString());
        settings.set("PUSH_LIST", "shinservis");

        // A broadcast aimed at the receiver directly, not a boot broadcast, still fetches and
        // posts.
        broadcast(new Intent(app, NotifyBroadcastReceiver.class));

        Notification note = notifications.getAllNotifications().get(0);
        // Of two notes for one shop only one is shown, and its tap opens the sid it names with no
        // news id.
        assertEquals("Консультант ответил на ваш вопрос о шинах", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        AlrafenActivity opened = Robolectric.buildActivity(AlrafenActivity.class, posted()).setup().get();
        assertEquals("shinservis", opened.getNotifySid());
        assertNull(opened.getNotifyNewsId());
    }

    @Test
    public void otherBroadcastWithServerDownSetsNoAlarmAndPostsNothing() throws Exception {
        PreferenceSettings settings = new PreferenceSettings(app);
        settings.set("stamp", UUID.randomUUID().toString());
        settings.set("PUSH_LIST", "101");
        StubServer.stop();
        try {
            broadcast(new Intent(app, NotifyBroadcastReceiver.class));
        } finally {
            StubServer.start();
        }
        // A failed fetch on this broadcast posts nothing and schedules no alarm.
        assertEquals(0, notifications.size());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void notesRouteToNewsShopOrLauncher() {
        NotifyBroadcastReceiver receiver = new NotifyBroadcastReceiver();
        // An empty intent is received first; sendNotification is then called directly with parsed
        // notes.
        receiver.onReceive(app, new Intent());
        Gson gson = new Gson();

        // A non-zero news_id with a sid opens the news item, carrying the text and the consultant
        // flag as extras.
        receiver.sendNotification(gson.fromJson("{news_id:'7',sid:'101',shop_id:'101',text:'a',consultant:1}", NotifyResponse.Notify.class));
        Intent news = posted();
        assertEquals(AlrafenActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("7", news.getStringExtra("NEWS_ID"));
        assertEquals("101", news.getStringExtra("SID"));
        assertEquals("a", news.getStringExtra("NOTIFY_TEXT"));
        assertTrue(news.getBooleanExtra("NOTIFY_IS_CONSULTANT", false));

        // news_id 0 routes to the shop: there is no NEWS_ID extra, only SID.
        receiver.sendNotification(gson.fromJson("{news_id:'0',sid:'101',shop_id:'x1',text:'b'}", NotifyResponse.Notify.class));
        Intent shop = posted();
        assertEquals(AlrafenActivity.class.getName(), shop.getComponent().getClassName());
        assertFalse(shop.hasExtra("NEWS_ID"));
        assertEquals("101", shop.getStringExtra("SID"));
        // shop_id x1 is not a number, so the request code is 0; with shop_id 55 below it is 55.
        assertEquals(0, shadowOf(notifications.getAllNotifications().get(0).contentIntent).getRequestCode());

        // Without a sid, the note opens the shop and drops the news id, even with news_id 7.
        receiver.sendNotification(gson.fromJson("{news_id:'7',shop_id:'55',text:'c'}", NotifyResponse.Notify.class));
        Intent byShopId = posted();
        assertEquals(AlrafenActivity.class.getName(), byShopId.getComponent().getClassName());
        assertFalse(byShopId.hasExtra("NEWS_ID"));
        assertEquals(55, shadowOf(notifications.getAllNotifications().get(0).contentIntent).getRequestCode());

        // With sid and shop_id both 0 there is nothing to open, so the tap starts the launcher.
        receiver.sendNotification(gson.fromJson("{news_id:'7',sid:'0',shop_id:'0',text:'d'}", NotifyResponse.Notify.class));
        assertEquals(LaunchActivity.class.getName(), posted().getComponent().getClassName());
    }

    @Test
    public void alarmIntervalIsSetInMinutesWithTenByDefaultAndReplacesTheLastOne() {
        PreferenceSettings settings = new PreferenceSettings(app);
        // The interval is stored as a string of minutes: 30 gives 30 * 60000 = 1800000 ms.
        settings.set("interval", "30");
        NotifyBroadcastReceiver.setAlarmManager(app);
        assertEquals(1800000, alarms.getNextScheduledAlarm().getIntervalMs());

        // An interval of 0 falls back to the ten-minute default.
        settings.set("interval", "0");
        NotifyBroadcastReceiver.setAlarmManager(app);
        // Setting the alarm again replaces the earlier one rather than adding another.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(600000, alarms.getNextScheduledAlarm().getIntervalMs());
    }
}
