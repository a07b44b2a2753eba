package ru.alrafen.autogeo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.ui.fragments.AboutFragment;
import ru.alrafen.autogeo.ui.fragments.CategoriesFragment;
import ru.alrafen.autogeo.ui.fragments.HomeFragment;
import ru.alrafen.autogeo.ui.fragments.ShopCategoryFragment;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.ScopesActivity;

/**
 * <code><pre>
 * CLASS:
 *  Главная активность каталога.
 *
 * RESPONSIBILITIES:
 *  Показывает экраны каталога (фрагменты) в одном контейнере; первый экран - главный (история, разделы).
 *  Меню: поиск компаний, разделы, "О программе", города.
 * </pre></code>
 */
public class AlrafenActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alrafen_activity);
        readNotifyExtras(getIntent());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new HomeFragment())
                    .commit();
        }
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

    private static final int MENU_SEARCH = Menu.FIRST;
    private static final int MENU_CATEGORIES = Menu.FIRST + 1;
    private static final int MENU_ABOUT = Menu.FIRST + 2;
    private static final int MENU_CITIES = Menu.FIRST + 3;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SEARCH, 0, R.string.company_search);
        menu.add(0, MENU_CATEGORIES, 0, R.string.categories);
        menu.add(0, MENU_ABOUT, 0, R.string.about);
        menu.add(0, MENU_CITIES, 0, R.string.cities);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SEARCH:
                // A list with neither category nor term asks for the term over all companies.
                openFragment(new ShopCategoryFragment());
                return true;
            case MENU_CATEGORIES:
                openFragment(new CategoriesFragment());
                return true;
            case MENU_ABOUT:
                openFragment(new AboutFragment());
                return true;
            case MENU_CITIES:
                startActivity(new Intent(this, ScopesActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Extras of the tapped notification that opened this screen (NotifyBroadcastReceiver). */
    private String notifySid;
    private String notifyNewsId;

    /** Keeps the note's shop sid and news id; null when absent. */
    private void readNotifyExtras(Intent intent) {
        notifySid = intent.getStringExtra("SID");
        notifyNewsId = intent.getStringExtra("NEWS_ID");
    }

    public String getNotifySid() {
        return notifySid;
    }

    public String getNotifyNewsId() {
        return notifyNewsId;
    }
}
