package ru.alrafen.autogeo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import ru.alrafen.autogeo.R;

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
    }

    /** Shows fragment in place of the current screen; Back returns to it. */
    public void openFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }
}
