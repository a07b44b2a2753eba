/*
 * Checks the shop history: each saveToHistory overload records a sid, and only the three most
 * recent are kept, in order. A repeated sid moves to the end, shop details go to the database read
 * through HistoryDBFacade, and removeFromHistory drops a sid from both. stored reads through a new
 * History instance, so the assertions see what was persisted rather than in-memory state.
 */
package ru.alrafen.autogeo.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.db.HistoryDBFacade;
import ru.alrafen.autogeo.net.favorite.FavoriteResponse;
import ru.alrafen.autogeo.net.popular.PopularResponse;
import ru.ellenia.in.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void launch() throws Exception {
        Fixtures.freshApp();
        // The launch activity is only set up here, not awaited until it finishes.
        Robolectric.buildActivity(LaunchActivity.class).setup();
    }

    private List<String> stored() {
        // A fresh instance reloads the list, so the check sees the stored state.
        History history = new History(app);
        history.loadHistoryList();
        List<String> sids = new ArrayList<>();
        // Entries come back oldest first.
        for (int i = 0; i < history.getLength(); i++) {
            sids.add(history.get(i));
        }
        return sids;
    }

    @Test
    public void everyOverloadRecordsTheShopKeepingTheLastThreeAndRemoveDropsIt() {
        History history = new History(app);
        history.saveToHistory("a", "A", "a.example", "a.png");
        history.saveToHistory("b", "B", "b.example", "b-small.png", "b.png");
        // Record c gets its company name C from the catalog entry with the same sid.
        history.saveToHistory("c", new Gson().fromJson(
                "{catalogs:[{sid:c,company_name:C}]}", PopularResponse.class), null);
        history.saveToHistory("d", new Gson().fromJson(
                "{favorites:[{sid:d,company_name:D}]}", FavoriteResponse.class), null);
        // Four saves keep only the last three, so a drops out of the list.
        assertEquals(List.of("b", "c", "d"), stored());

        // A repeated sid moves to the end; its record is found in the database.
        history.saveToHistory("b", (PopularResponse) null, null);
        // A null response for an existing sid still moves it, and its earlier record stays, as the
        // b.png check shows.
        assertEquals(List.of("c", "d", "b"), stored());

        HistoryDBFacade db = new HistoryDBFacade();
        assertEquals("b.png", db.getSingleRecord("b").getLogotype_url());
        assertEquals("C", db.getSingleRecord("c").getCompany_name());
        assertEquals("D", db.getSingleRecord("d").getCompany_name());
        // Though a is gone from the list, its record remains, and its shop id is the sid's
        // String.hashCode.
        assertEquals("a".hashCode(), db.getSingleRecord("a").getShop_id());

        history.removeFromHistory("d");
        assertEquals(List.of("c", "b"), stored());
        // Removal also deletes the database record.
        assertNull(db.getSingleRecord("d"));
    }
}
