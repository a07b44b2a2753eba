package ru.alrafen.autogeo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import ru.alrafen.autogeo.R;
import ru.ellenia.in.ui.MainActivity;

/**
 * <code><pre>
 * CLASS:
 *  Главная активность каталога.
 *
 * RESPONSIBILITIES:
 *  Показывает экраны каталога (фрагменты) в одном контейнере.
 * </pre></code>
 */
public class AlrafenActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alrafen_activity);
        readNotifyExtras(getIntent());
        // A tapped note of a shop opens that shop (and its news item, when the note names one).
        if (savedInstanceState == null && notifySid != null && !notifySid.isEmpty() && !notifySid.equals("0")) {
            MainActivity.open(this, notifySid, notifyNewsId, false);
        }
    }

    /** Shows fragment in place of the current screen; Back returns to it. */
    public void openFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** Extras of the tapped notification that opened this screen (NotifyBroadcastReceiver). */
    private String notifySid;
    private String notifyNewsId;
    private String notifyText;
    private boolean notifyIsConsultant;

    /** Keeps the note's shop sid, news id, text and consultant flag; null / false when absent. */
    private void readNotifyExtras(Intent intent) {
        notifySid = intent.getStringExtra("SID");
        notifyNewsId = intent.getStringExtra("NEWS_ID");
        notifyText = intent.getStringExtra("NOTIFY_TEXT");
        notifyIsConsultant = intent.getBooleanExtra("NOTIFY_IS_CONSULTANT", false);
    }

    public String getNotifySid() {
        return notifySid;
    }

    public String getNotifyNewsId() {
        return notifyNewsId;
    }

    public String getNotifyText() {
        return notifyText;
    }

    public boolean isNotifyConsultant() {
        return notifyIsConsultant;
    }
}
