/*
 * Shows the children of one Category, received as a serializable intent extra, in a two-column
 * grid. Tapping a child that has children of its own starts another instance of this activity;
 * tapping any other child starts CategoryActivity. Both pass the tapped category under the same
 * extra key. The extra must be in the intent, because onCreate reads its title through
 * initActionBar and each onStart reads its children through updateViews. updateViews runs on every
 * start, building a new adapter and layout manager each time.
 */
package ru.alrafen.autogeo.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lid.android.commons.log.AppLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import igor.shutrov.LoadingView;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.adapters.ItemOffsetDecoration;
import ru.alrafen.autogeo.adapters.NewCategoriesAdapter;
import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.net.categories.Category;
import ru.alrafen.autogeo.ui.customview.MyRecyclerView;

public class SubCategoryActivity extends SherlockActivity implements NetConstants, View.OnClickListener {

    /**
     * One key serves both directions: it reads this screen's category from the intent and passes
     * the tapped child to the next SubCategoryActivity or CategoryActivity.
     */
    public static final String CATEGORY_ITEM_PARAM = "CATEGORY_ITEM_PARAM";
    public ImageLoader imageLoader;
    private ActionBar actionBar;
    private Category category;
    private ListView categoriesListView;
    private LinearLayout emptyLayout;
    private LoadingView waitLoadingView;
    private MyRecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_fragment);

        // Must be present, since initActionBar and updateViews both dereference it without a null
        // check.
        category = (Category) getIntent().getSerializableExtra(CATEGORY_ITEM_PARAM);

        rv = (MyRecyclerView) findViewById(R.id.rvC);

        // Overscroll glow is disabled only below API 16, Jelly Bean. Newer versions keep the
        // default mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        emptyLayout = (LinearLayout) findViewById(R.id.emptyView);
        // The italic font is loaded from the app assets and applied only to the text inside the
        // empty-state layout.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
        TextView empty = (TextView) emptyLayout.findViewById(R.id.listEmptyTextView);
        empty.setTypeface(tf);
        waitLoadingView = (LoadingView) findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);
        initActionBar();
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(category.getTitle());
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home/up button simply finishes this activity and returns to
            // whatever screen started it.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateViews();
    }

    public void updateViews() {
        // The empty view appears exactly when the category has zero children. The grid still
        // receives an adapter in that case, just one with no items.
        emptyLayout.setVisibility(category.getChildren().size() == 0 ? View.VISIBLE : View.GONE);

        NewCategoriesAdapter adapter = new NewCategoriesAdapter(SubCategoryActivity.this, category.getChildren()) {
            // Chooses the next screen per tapped item. For example, a child with 3 children opens
            // a nested SubCategoryActivity, and a child with 0 children opens CategoryActivity.
            public void openCategory(Category category) {
                if (category.getChildren().size() != 0) {
                    SubCategoryActivity.this.openSubCategories(category);
                } else {
                    SubCategoryActivity.this.open(category);
                }
            }
        };

        // The adapter is null only on the first updateViews. Later onStart calls find the previous
        // adapter attached, so the spacing decoration is not stacked again.
        if (rv.getAdapter() == null) {
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(SubCategoryActivity.this, R.dimen.item_offset);
            rv.addItemDecoration(itemDecoration);
        }

        // Gives two columns with vertical scrolling, replacing any earlier layout manager on each
        // call.
        GridLayoutManager glm = new GridLayoutManager(SubCategoryActivity.this, 2);
        glm.setOrientation(GridLayoutManager.VERTICAL);
        rv.setLayoutManager(glm);
        // Tells RecyclerView that adapter content changes do not change the view's own size, so it
        // can skip re-measuring itself.
        rv.setHasFixedSize(true);


        rv.setAdapter(adapter);
    }

    public void open(Category category) {
        AppLog.d("alrafen", "startCategoryActivity");
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra(CATEGORY_ITEM_PARAM, category);
        startActivity(intent);
    }

    public void openSubCategories(Category category) {
        AppLog.d("alrafen", "startCategoryActivity");
        Intent intent = new Intent(this, SubCategoryActivity.class);
        intent.putExtra(CATEGORY_ITEM_PARAM, category);
        startActivity(intent);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }

    public void setWaitLoadingView(LoadingView waitLoadingView) {
        this.waitLoadingView = waitLoadingView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemImageViewLogotype:
                // Both handled ids do the same thing: apply the right-slide transition resources
                // and finish the activity.
                this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
                break;
            case R.id.backImageView:
                this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
                break;
        }
    }
}
