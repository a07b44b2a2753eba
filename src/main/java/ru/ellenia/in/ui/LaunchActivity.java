package ru.ellenia.in.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lid.android.commons.db.AppDatabase;
import com.lid.android.commons.db.RawResourceSchemeLoader;
import com.lid.android.commons.settings.PreferenceSettings;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.init.InitReceiver;
import ru.alrafen.autogeo.net.init.InitTask;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.ui.AlrafenActivity;

/**
 * <code><pre>
 * CLASS:
 *  Стартовая активность.
 *
 * RESPONSIBILITIES:
 *  Открывает базу приложения, получает штамп установки, начинает загрузку стран и открывает каталог
 *  (или магазин выбранного города).
 * </pre></code>
 */
public class LaunchActivity extends Activity {

    private boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppDatabase.init(this, "alrafen.sql", new RawResourceSchemeLoader(R.raw.alrafen));
        AlrafenModel model = AlrafenModel.getInstance();
        model.context = getApplicationContext();
        if (model.forceGetStamp(this) != null) {
            openNext();
        } else {
            new InitTask(this, new InitReceiver(this, this), R.string.loading).execute();
        }
    }

    /** Starts the countries load and opens the catalogue, or the chosen city's shop. */
    public void openNext() {
        if (opened) {
            return;
        }
        opened = true;
        AlrafenModel.getInstance().startCountryTask();
        String city = new PreferenceSettings(this).getString(ScopesActivity.CITY_SELECTED_ITEM);
        if (!city.isEmpty()) {
            MainActivity.open(this, city, null, true);
        } else {
            startActivity(new Intent(this, AlrafenActivity.class));
        }
        finish();
    }
}
