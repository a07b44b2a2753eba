/*
 * Lists the cities from a ScopesTask started in onCreate, and setScopesResponse fills the list
 * from a response. A tap stores the chosen city's sid in PreferenceSettings under
 * CITY_SELECTED_ITEM, opens MainActivity for that sid with its last argument true, and finishes
 * this screen so that back does not return to it.
 */
package ru.ellenia.in.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.settings.PreferenceSettings;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.autogeo.R;
import ru.ellenia.in.net.scopes.ScopesReceiver;
import ru.ellenia.in.net.scopes.ScopesResponse;
import ru.ellenia.in.net.scopes.ScopesTask;

/**
 * <code><pre>
 * CLASS:
 *  Выбор города.
 *
 * RESPONSIBILITIES:
 *  Показывает города; выбранный город запоминается (CITY_SELECTED_ITEM), и его магазин
 *  открывается в режиме городов.
 * </pre></code>
 */
public class ScopesActivity extends SherlockActivity {

    /** The settings key of the chosen city's shop sid ("" when none is chosen). */
    public static final String CITY_SELECTED_ITEM = "CITY_SELECTED_ITEM";

    /**
     * Set in onCreate before the task starts, so setScopesResponse has a list to fill.
     */
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scopes);
        setTitle(R.string.cities);
        listView = (ListView) findViewById(R.id.scopesListView);
        new ScopesTask(this, new ScopesReceiver(this), R.string.loading).execute(new Params[0]);
    }

    public void setScopesResponse(ScopesResponse response) {
        // A null scope list shows as an empty list. scopes is final so the click listener can
        // index it with the row position.
        final List<ScopesResponse.Scope> scopes = response.getScopes() != null
                ? response.getScopes() : new ArrayList<ScopesResponse.Scope>();
        List<String> titles = new ArrayList<>();
        for (ScopesResponse.Scope scope : scopes) {
            titles.add(scope.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Titles are added in the same order as scopes, so the row position picks the
                // matching scope.
                String sid = scopes.get(position).getSid();
                new PreferenceSettings(ScopesActivity.this).set(CITY_SELECTED_ITEM, sid);
                MainActivity.open(ScopesActivity.this, sid, null, true);
                finish();
            }
        });
    }
}
