/*
 * Checks that a company opens its shop screen from a category list, from search results and from
 * the home history. openShop taps a list position, follows the MainActivity it started and waits
 * for the shop response. The first test then checks what opening a shop records: the shown name,
 * button colour, last update time, a cached JSON file, a history entry, the push list and a
 * repeating alarm. The second test records a visit by opening MainActivity directly by sid, then
 * uses the home screen's history cell and its full list.
 */
package ru.alrafen.autogeo.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;

import com.lid.android.commons.settings.PreferenceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.categories.Category;
import ru.alrafen.autogeo.net.notify.NotifyTask;
import ru.alrafen.autogeo.other.History;
import ru.ellenia.in.ui.MainActivity;
import stub.Host;

@RunWith(RobolectricTestRunner.class)
public class ShopOpeningTest {

    /**
     * Works on any activity that shows rvC, whether a category's companies or catalogue search
     * results.
     */
    private static MainActivity openShop(Activity list, int position) throws Exception {
        CatalogueSteps.tap(list, position);
        MainActivity shop = (MainActivity) Host.follow(list);
        Host.await(() -> shop.getShopResponse() != null);
        return shop;
    }

    @Test
    public void companyFromListOrSearchOpensItsShopAndRecordsIt() throws Exception {
        CatalogueSteps.open();
        Category cafes = CatalogueSteps.model.getCategoriesResponse().get(0).getChildren().get(0);
        Activity list = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra(SubCategoryActivity.CATEGORY_ITEM_PARAM, cafes)).setup().get();
        CatalogueSteps.awaitNames(list, asList("Ваниль", "Бриз", "Арома"));
        // Position 1 of the rating-sorted list is Бриз, whose sid is briz.
        MainActivity shop = openShop(list, 1);

        assertTrue(Host.texts(shop.findViewById(R.id.shopFrameLayout)).contains("Бриз"));
        assertEquals(Color.parseColor("#00695C"), shop.getButtonColor());
        assertEquals(1700000303L, shop.getPreferences().getLastUpdate("303"));
        // The shop's JSON is cached in a file named after its sid, under getFullJSONPath.
        assertTrue(new File(shop.getFullJSONPath("shop.json_briz")).exists());
        History history = new History(shop);
        history.loadHistoryList();
        assertEquals("briz", history.get(0));
        // The opened shop becomes the newest history entry and is the whole push list.
        assertEquals("briz", new PreferenceSettings(shop).getString(NotifyTask.PUSH_LIST));
        AlarmManager alarms = (AlarmManager) shop.getSystemService(Context.ALARM_SERVICE);
        // The notification alarm repeats every 600000 ms, which is ten minutes.
        assertEquals(600000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

        // A new catalogue is opened to check the search path to a shop.
        AlrafenActivity catalogue = CatalogueSteps.open();
        CatalogueSteps.search(catalogue, 1, "пицца");
        CatalogueSteps.awaitNames(catalogue, asList("Пицца Мама"));
        assertEquals("pizza-mama", openShop(catalogue, 0).getShopResponse().getInfo().getSid());
    }

    @Test
    public void visitedShopOpensFromHomeHistoryAndTheFullHistory() throws Exception {
        CatalogueSteps.open();
        // Opening the shop directly by sid records it in the history without going through a list.
        MainActivity visited = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.SID, "briz")).setup().get();
        Host.await(() -> visited.getShopResponse() != null);

        AlrafenActivity home = Robolectric.buildActivity(AlrafenActivity.class).setup().get();
        // The home screen is built after the visit, so its history section holds the briz cell.
        Host.await(() -> home.findViewById(R.id.itemLinearLayout) != null);
        home.findViewById(R.id.itemLinearLayout).performClick();
        assertEquals("briz", shadowOf(home).getNextStartedActivity().getStringExtra(MainActivity.SID));
        // sectionMoreButton replaces the home grid with the full history list; its item 0 is the
        // same shop.
        home.findViewById(R.id.sectionMoreButton).performClick();
        Host.settle(50);
        ListView all = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        shadowOf(all).performItemClick(0);
        assertEquals("briz", shadowOf(home).getNextStartedActivity().getStringExtra(MainActivity.SID));
    }
}
