/*
 * Checks category navigation. In the home activity, tapping a grid cell replaces the cells with
 * that category's children, and tapping a leaf shows its companies. SubCategoryActivity starts
 * another of itself for a parent and a CategoryActivity for a leaf. An empty category response
 * shows the empty view.
 */
package ru.alrafen.autogeo.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.alrafen.autogeo.ui.CatalogueSteps.awaitNames;
import static ru.alrafen.autogeo.ui.CatalogueSteps.names;
import static ru.alrafen.autogeo.ui.CatalogueSteps.tap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.alrafen.autogeo.Fixtures;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.categories.CategoriesResponse;
import stub.Host;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Test
    public void gridOpensChildrenAndALeafOpensItsCompanies() throws Exception {
        AlrafenActivity activity = CatalogueSteps.open();
        assertEquals(asList("Еда", "Авто", "Цветы", "Аптеки"), names(activity));
        // Tapping Еда changes the same activity's list in place, so names() can read Кафе and
        // Пицца at once, with no new activity to follow.
        tap(activity, 0);
        assertEquals(asList("Кафе", "Пицца"), names(activity));
        tap(activity, 0);
        // Кафе has no children, so its companies load by request and must be awaited rather than
        // read at once.
        awaitNames(activity, asList("Ваниль", "Бриз", "Арома"));
    }

    @Test
    public void subCategoryActivityOpensItselfForParentsAndCategoryActivityForLeaves() throws Exception {
        CatalogueSteps.open();
        Intent food = new Intent().putExtra(SubCategoryActivity.CATEGORY_ITEM_PARAM,
                CatalogueSteps.model.getCategoriesResponse().get(0));
        Activity sub = Robolectric.buildActivity(SubCategoryActivity.class, food).setup().get();
        tap(sub, 1);
        // Пицца has children, so the tap started another SubCategoryActivity, which Host.follow
        // returns.
        Activity pizza = Host.follow(sub);
        assertEquals(asList("Доставка пиццы", "Пиццерии"), names(pizza));
        tap(pizza, 1);
        Activity leaf = Host.follow(pizza);
        awaitNames(leaf, asList("Наполи", "Пицца Мама"));
    }

    @Test
    public void emptyCategoryListShowsTheEmptyView() throws Exception {
        // The empty response is in the model before the activity starts, so no category cells are
        // drawn.
        Fixtures.freshApp().setCategoriesResponse(new CategoriesResponse());
        Activity activity = Robolectric.buildActivity(AlrafenActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(CatalogueSteps.CATEGORIES);
        Host.settle(50);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }
}
