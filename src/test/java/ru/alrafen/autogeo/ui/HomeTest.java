/*
 * Checks the home screen reached through LaunchActivity: its sectioned grid of history, favourites
 * and categories, how recorded shops change it, and what a category cell starts. launch() runs the
 * launcher until it finishes, then builds the home activity from the intent the launcher started,
 * so home gets the same extras a real start would. screen() reads the view of the fragment in
 * content_frame, which the Show all button replaces with the full history list.
 */
package ru.alrafen.autogeo.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.adapters.AlrafenGridAdapter;
import ru.alrafen.autogeo.net.categories.Category;
import ru.alrafen.autogeo.net.popular.Catalog;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.other.History;
import ru.ellenia.in.ui.LaunchActivity;
import stub.Host;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Kept as a controller rather than an activity, so a test can take the activity through pause,
     * stop, start and resume.
     */
    private ActivityController<AlrafenActivity> home;

    /** The home screen the launcher opens, categories and favourites loaded. */
    @Before
    public void launch() throws Exception {
        final AlrafenModel model = Fixtures.freshApp();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host.await(launch::isFinishing);
        home = Robolectric.buildActivity(AlrafenActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
        Host.await(() -> model.getCategoriesResponse() != null && model.getFavoriteResponse() != null);
    }

    private View screen() {
        Host.settle(50);
        return home.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static View find(View view, String text) {
        // Depth-first search for a TextView whose text equals the given text exactly. It stops at
        // the first match and returns null when nothing matches.
        View found = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** The intent a tap on the cell titled title started. */
    private Intent tapCell(String title) {
        View view = find(screen(), title);
        // Climbs from the title view to the enclosing itemLinearLayout, which is the view that
        // gets clicked.
        while (view.getId() != R.id.itemLinearLayout) {
            view = (View) view.getParent();
        }
        view.performClick();
        return shadowOf(home.get()).getNextStartedActivity();
    }

    @Test
    public void homeShowsEmptyHistoryThenRecordedShopsNewestFirstAndShowAllListsThem() {
        String empty = home.get().getString(R.string.you_didnt_visit) + "\u200b";
        assertTrue(Host.texts(screen()).containsAll(asList("History", empty, "Еда", "Авто", "Цветы", "Аптеки")));

        String images = "http://catalog-server.example/images/category_";
        History history = new History(home.get());
        // Saved oldest first: vanil, then koleso.
        history.saveToHistory("vanil", "Ваниль", "vanil.example", images + "cafe.png");
        history.saveToHistory("koleso", "Колесо", "koleso.example", images + "auto.png");
        // Cycling the lifecycle makes the home screen show the new history without rebuilding the
        // activity.
        home.pause().stop().start().resume();

        assertFalse(Host.texts(screen()).contains(empty));
        AlrafenGridAdapter adapter = (AlrafenGridAdapter) ((ListView) screen()).getAdapter();
        // Both shops sit in row 0 of the history section, newest first, so koleso is in column 0
        // and vanil in column 1.
        assertEquals(asList("koleso", "vanil"), asList(((Catalog) adapter.getRowItem(0, 0)).getSid(),
                ((Catalog) adapter.getRowItem(0, 1)).getSid()));
        // Positions: history header and row, favourites header (no rows), categories header and 2 rows.
        assertEquals(6, adapter.getCount());
        // Traced: position 1 is the history row in section 0; positions 2 and 3 are headers, so
        // each gives row -1; position 5 is row 1 of section 2, since the four categories fill two
        // rows.
        assertEquals(asList(0, -1, 2, -1, 2, 1), asList(adapter.getSection(1), adapter.getRowInSection(2),
                adapter.getSection(3), adapter.getRowInSection(3), adapter.getSection(5), adapter.getRowInSection(5)));

        // Show all swaps in a list of visited shop titles, again newest first.
        find(screen(), "Show all").performClick();
        assertEquals(asList("Колесо", "Ваниль"), Host.texts(screen()));
    }

    @Test
    public void categoryCellOpensItsChildrenOrItsCompanies() {
        // Еда has children, so its cell starts SubCategoryActivity with the Category as a
        // serializable extra; Цветы is a leaf and starts CategoryActivity.
        Intent food = tapCell("Еда");
        assertEquals(SubCategoryActivity.class.getName(), food.getComponent().getClassName());
        assertEquals("Еда", ((Category) food.getSerializableExtra(SubCategoryActivity.CATEGORY_ITEM_PARAM)).getTitle());
        assertEquals(CategoryActivity.class.getName(), tapCell("Цветы").getComponent().getClassName());
    }
}
