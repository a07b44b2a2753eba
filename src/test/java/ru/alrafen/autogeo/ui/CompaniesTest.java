/*
 * Checks a leaf category's company list and the catalogue search against the query map that the
 * stub CategoriesApi records. Tests drain the recorded query with takeCompaniesQuery before an
 * action, so the next read holds only the request that action caused. Query values are lists, so a
 * repeated parameter shows up as several values. Sort, filter and search menu items open alert
 * dialogs through CatalogueSteps.menu, and the tests click their items or buttons as a user would.
 */
package ru.alrafen.autogeo.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.alrafen.autogeo.ui.CatalogueSteps.awaitNames;
import static ru.alrafen.autogeo.ui.CatalogueSteps.menu;
import static ru.alrafen.autogeo.ui.CatalogueSteps.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.categories.Category;
import stub.CategoriesApi;
import stub.Host;

@RunWith(RobolectricTestRunner.class)
public class CompaniesTest {

    /**
     * Menu item ids passed to CatalogueSteps.menu and search.
     */
    private static final int SEARCH = 1, SEARCH_HERE = 11, SORT = 12, FILTERS = 13, PICKUP = 14;

    /**
     * Opens Кафе, the first child of the first category, in a CategoryActivity, after discarding
     * the query open() left, so the next take returns this list's request.
     */
    private static Activity cafes() throws Exception {
        CatalogueSteps.open();
        Category cafes = CatalogueSteps.model.getCategoriesResponse().get(0).getChildren().get(0);
        CategoriesApi.takeCompaniesQuery();
        return Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra(SubCategoryActivity.CATEGORY_ITEM_PARAM, cafes)).setup().get();
    }

    private static List<String> param(String name) {
        Map<String, List<String>> query = CategoriesApi.takeCompaniesQuery();
        // Null when no request was recorded since the last take, which the no-country and
        // blank-term tests rely on.
        return query == null ? null : query.get(name);
    }

    @Test
    public void chosenSortAndFiltersReachTheServerAsRepeatedParameters() throws Exception {
        Activity activity = cafes();
        awaitNames(activity, asList("Ваниль", "Бриз", "Арома"));
        Map<String, List<String>> query = CategoriesApi.takeCompaniesQuery();
        // The first load sorts by rating and sends the location, but neither filters nor the
        // stamp.
        assertEquals(asList("rating"), query.get("sort"));
        assertFalse(query.containsKey("filter[]") || query.containsKey("stamp"));
        assertTrue(query.containsKey("lat") && query.containsKey("lng"));

        // Sort item 1 orders by name, so Бриз now comes before Ваниль.
        shadowOf(menu(activity, SORT)).clickOnItem(1);
        awaitNames(activity, asList("Бриз", "Ваниль", "Арома"));
        // The default rating and the chosen name both appear as values of the repeated sort
        // parameter.
        assertEquals(asList("rating", "name"), param("sort"));

        AlertDialog filters = menu(activity, FILTERS);
        // Items 0 and 2 are checked before confirming; they reach the server as card and parking,
        // and Ваниль drops out of the result.
        shadowOf(filters).clickOnItem(0);
        shadowOf(filters).clickOnItem(2);
        filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitNames(activity, asList("Бриз", "Арома"));
        assertEquals(asList("card", "parking"), param("filter[]"));
    }

    @Test
    public void pickupRunsPickupTaskWhichSendsTheStamp() throws Exception {
        Activity activity = cafes();
        awaitNames(activity, asList("Ваниль", "Бриз", "Арома"));
        CategoriesApi.takeCompaniesQuery();
        menu(activity, PICKUP);
        // There is no dialog item to click for pickup; the test waits for a recorded request that
        // carries the stamp s1 set by open().
        Host.await(() -> asList("s1").equals(param("stamp")));
    }

    @Test
    public void withoutCountryTheListIsEmptyAndNothingIsAsked() throws Exception {
        Activity activity = cafes();
        awaitNames(activity, asList("Ваниль", "Бриз", "Арома"));
        // Clearing the countries after the first load leaves the next reload with no country.
        CatalogueSteps.model.setCountriesResponse(null);
        CategoriesApi.takeCompaniesQuery();
        shadowOf(menu(activity, SORT)).clickOnItem(2);
        Host.await(() -> activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        // The list was emptied without any request being recorded.
        assertNull(CategoriesApi.takeCompaniesQuery());
    }

    @Test
    public void searchFindsCompaniesOverAllAndWithinTheCategory() throws Exception {
        AlrafenActivity catalogue = CatalogueSteps.open();
        search(catalogue, SEARCH, "пицца");
        awaitNames(catalogue, asList("Пицца Мама"));
        // A term with no match empties the list and shows the empty view.
        search(catalogue, SEARCH, "нет такой");
        Host.await(() -> catalogue.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        Activity cafes = cafes();
        awaitNames(cafes, asList("Ваниль", "Бриз", "Арома"));
        search(cafes, SEARCH_HERE, "А");
        awaitNames(cafes, asList("Ваниль", "Арома"));
        // Searching within the category adds a scope parameter with the value 11.
        assertEquals(asList("11"), param("scope"));
    }

    @Test
    public void sortWithoutATermAsksForTheTermAgainAndSendsNothing() throws Exception {
        AlrafenActivity catalogue = CatalogueSteps.open();
        // A blank term is submitted, so the later sort has no usable term.
        search(catalogue, SEARCH, "   ");
        CategoriesApi.takeCompaniesQuery();
        shadowOf(menu(catalogue, SORT)).clickOnItem(1);
        // The sort shows the term dialog again instead of sending: the latest dialog is showing,
        // its view is an EditText, and no request was recorded.
        Host.settle(200);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked.isShowing() && shadowOf(asked).getView() instanceof EditText);
        assertNull(CategoriesApi.takeCompaniesQuery());
    }
}
