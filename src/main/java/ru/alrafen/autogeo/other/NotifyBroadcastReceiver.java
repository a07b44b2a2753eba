/*
 * Handles both the boot broadcast and its own repeating alarm. Every delivery sets up logging and
 * the database, a boot also schedules the alarm again, and then a NotifyTask starts with a
 * NotifyReceiver that holds this instance. sendNotification turns one NotifyResponse.Notify into a
 * system notification that opens a news item, a shop or the launch screen, depending on which ids
 * it carries. The alarm from setAlarmManager targets this same class, so each tick arrives here as
 * a new broadcast and starts the task again.
 */
package ru.alrafen.autogeo.other;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.lid.android.commons.auth.Params;
import com.lid.android.commons.db.AppDatabase;
import com.lid.android.commons.db.RawResourceSchemeLoader;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.settings.PreferenceSettings;

import ru.ellenia.in.ui.LaunchActivity;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.net.notify.NotifyReceiver;
import ru.alrafen.autogeo.net.notify.NotifyResponse;
import ru.alrafen.autogeo.net.notify.NotifyTask;
import ru.alrafen.autogeo.ui.AlrafenActivity;

public class NotifyBroadcastReceiver extends BroadcastReceiver implements NetConstants {

    /**
     * Set in onReceive; startNotifyTask and sendNotification read it, so they work only after
     * onReceive has run on this instance.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        AppLog.setDebug(false);
        // Runs on every delivery, before the task is started.
        AppDatabase.init(context, "alrafen.sql", new RawResourceSchemeLoader(R.raw.alrafen));

        AppLog.d("alrafen", "NotifyBroadcastReceiver, onReceive: intent.toString = " + " " + intent.toString());

        // Alarm ticks carry no action, since the intent built in setAlarmManager sets none, so
        // only a boot reschedules; both paths then start the task.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AppLog.d("NotifyBroadcastReceiver", "setAlarmManager");
            setAlarmManager(context);
        }


        startNotifyTask();
    }

    public void startNotifyTask() {

        NotifyTask notifyTask = new NotifyTask(context, new NotifyReceiver<>(context, this), R.string.loading);
        // The task is started with an empty parameter array.
        notifyTask.execute(new Params[0]);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void sendNotification(NotifyResponse.Notify note){

        Intent intent;

        String news_id = note.getNews_id();
        String shop_id = note.getShop_id();
        String sid = note.getSid();

        // The first branch needs both news_id and sid set and not "0". The second needs shop_id or
        // sid set and not "0" (&& binds tighter than ||). Anything else opens the launch screen.
        // Example: news_id "0" with sid "5" takes the second branch, and so does shop_id "7" with
        // sid null, which passes a null SID extra.
        if(news_id != null && !news_id.isEmpty() && !news_id.equals("0") && sid != null && !sid.isEmpty() && !sid.equals("0") ){
            intent = new Intent(context, AlrafenActivity.class);
            intent.putExtra("NEWS_ID",news_id);
            intent.putExtra("SID",sid);
            intent.putExtra("NOTIFY_TEXT",note.getText());
            intent.putExtra("NOTIFY_IS_CONSULTANT",note.getConsultant() == 1);
        } else if(shop_id != null && !shop_id.isEmpty() && !shop_id.equals("0") || sid != null && !sid.isEmpty() && !sid.equals("0") ){
            intent = new Intent(context, AlrafenActivity.class);
            intent.putExtra("SID",sid);
            intent.putExtra("NOTIFY_TEXT",note.getText());
            intent.putExtra("NOTIFY_IS_CONSULTANT",note.getConsultant() == 1);
        } else {
            intent = new Intent(context, LaunchActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code comes from shop_id. PendingIntents differing only in extras match each
        // other, so notes with the same id would share one; FLAG_CANCEL_CURRENT replaces it with one
        // that holds the intent of the note being shown. An unparsable id falls back to 0.
        int id = 0;
        if(shop_id != null && !shop_id.isEmpty()) {
            try {
                id = Integer.parseInt(shop_id);
            } catch(Exception e ){
                e.printStackTrace();
            }
        }

        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(note.getText()))
                .setContentTitle(context.getString(R.string.application_name))
                .setContentText(note.getText())
                .setContentIntent(pendingIntent);

        // From Lollipop on, a separate small icon is tinted with icon_color_push and the launcher
        // image becomes the large icon; older releases use the launcher image as the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.icon_small_push)
            .setColor(context.getResources().getColor(R.color.icon_color_push))
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }

        // Get an instance of the NotificationManager service
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Build the notification and issues it with notification manager.
            notificationManager.notify(0, builder.build());
        }

    }

    /**
     * Обновление пушей.
     */
    public static void setAlarmManager(Context context) {
        // The same request code 0 and an equal intent with FLAG_UPDATE_CURRENT return the same
        // PendingIntent, so calling this again replaces the earlier repeating alarm instead of
        // adding a second one.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotifyBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int millisInSecond = 1000, secondsInMinute = 60, interval = 10; //по десяти минутам

        // The "interval" preference is in minutes; a missing value (-1) or 0 keeps the default of
        // 10.
        int pref_interval = new PreferenceSettings(context).getInt("interval", -1);
        if (pref_interval != -1 && pref_interval != 0) {
            interval = pref_interval;
        }
        AppLog.d("alrafen","setAlarmManager: interval = " + interval);
        if (alarmManager != null) {
            // The first tick comes two seconds from now, then one every interval minutes, e.g. 10
            // × 1000 × 60 = 600000 ms; values above 35791 minutes overflow the int product.
            // ELAPSED_REALTIME does not wake the device, so a tick that falls due while it sleeps
            // is delivered on the next wake.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + millisInSecond * 2, interval * millisInSecond * secondsInMinute, pendingIntent);
        }
    }


}
