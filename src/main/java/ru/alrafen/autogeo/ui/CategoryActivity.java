/*
 * Shows the companies of one leaf category inside the shared content frame. onCreate reads the
 * Category that HomeFragment.openCategory stored under SubCategoryActivity.CATEGORY_ITEM_PARAM. It
 * hands that category to a new ShopCategoryFragment before adding it. The action bar's up arrow
 * only finishes this activity, which returns to the screen that started it.
 */
package ru.alrafen.autogeo.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.categories.Category;
import ru.alrafen.autogeo.ui.fragments.ShopCategoryFragment;

/**
 * <code><pre>
 * CLASS:
 *  Компании конечного раздела.
 *
 * RESPONSIBILITIES:
 *  Показывает ShopCategoryFragment для раздела из CATEGORY_ITEM_PARAM (обязателен).
 * </pre></code>
 */
public class CategoryActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alrafen_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a first start; after recreation the fragment manager restores the fragment
        // itself, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            ShopCategoryFragment fragment = new ShopCategoryFragment();
            fragment.setCategory((Category) getIntent().getSerializableExtra(SubCategoryActivity.CATEGORY_ITEM_PARAM));
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
