/*
 * Checks that the category adapter lays a flat list of categories out in rows of three. Seven
 * parsed categories become three rows, and the last row is padded with two hidden cells. A tap on
 * a cell reaches the adapter's openCategory with the matching category, which the test overrides
 * to record taps instead of acting on them.
 */
package ru.alrafen.autogeo.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.categories.CategoriesResponse;
import ru.alrafen.autogeo.net.categories.Category;
import ru.alrafen.autogeo.ui.AlrafenActivity;

@RunWith(RobolectricTestRunner.class)
public class CategoriesAdapterTest {

    @Test
    public void sevenCategoriesMakeThreeRowsOfThreeWithPlaceholdersAndTapsOpen() throws Exception {
        AlrafenActivity activity = Robolectric.buildActivity(AlrafenActivity.class).setup().get();
        // Gson's lenient parsing accepts the unquoted keys and values; the result is assigned to
        // List<Category>, so CategoriesResponse must be a list type.
        List<Category> seven = new Gson().fromJson(
                "[{title:c1},{title:c2},{title:c3},{title:c4},{title:c5},{title:c6},{title:c7}]", CategoriesResponse.class);
        final List<Category> opened = new ArrayList<>();
        ListView list = new ListView(activity);
        CategoriesAdapter adapter = new CategoriesAdapter(activity, R.layout.category_item, seven, 480) {
            public void openCategory(Category category) {
                opened.add(category);
            }
        };
        list.setAdapter(adapter);
        activity.setContentView(list);

        // Rows are ceil(7 / 3) = 3: row 0 holds categories 0-2, row 1 holds 3-5, and row 2 holds
        // only 6.
        assertEquals(3, adapter.getCount());
        ViewGroup last = (ViewGroup) adapter.getView(2, null, list);
        assertEquals(3, last.getChildCount());
        assertEquals("c7", ((TextView) last.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());
        for (int i = 1; i < 3; i++) {
            assertEquals(View.GONE, last.getChildAt(i).findViewById(R.id.itemLinearLayout).getVisibility());
        }
        ((ViewGroup) adapter.getView(1, null, list)).getChildAt(1).findViewById(R.id.itemLinearLayout).performClick();
        // Row 1, cell 1 is index 1 * 3 + 1 = 4, so the tap must open the fifth category and
        // nothing else.
        assertEquals(Arrays.asList(seven.get(4)), opened);
    }
}
