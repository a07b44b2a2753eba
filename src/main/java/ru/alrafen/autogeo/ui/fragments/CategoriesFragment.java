/*
 * The fragment inflates the grid views and sets the action bar title in onCreateView. On each
 * start it rebuilds the grid from the model and launches CategoriesTask, through a receiver that
 * points back at this fragment. Tapping a category hands either a SubCategoryFragment or a
 * CategoryFragment to the host activity, chosen by whether the category has children.
 */
package ru.alrafen.autogeo.ui.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import igor.shutrov.LoadingView;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.adapters.ItemOffsetDecoration;
import ru.alrafen.autogeo.adapters.NewCategoriesAdapter;
import ru.alrafen.autogeo.net.categories.CategoriesReceiver;
import ru.alrafen.autogeo.net.categories.CategoriesTask;
import ru.alrafen.autogeo.net.categories.Category;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.ui.AlrafenActivity;
import ru.alrafen.autogeo.ui.customview.MyRecyclerView;

/**
 * The top-level category grid. The categories are read from the AlrafenModel singleton, not kept
 * in this fragment.
 */
public class CategoriesFragment extends DetailFragment {


    private LinearLayout emptyLayout;
    private LoadingView waitLoadingView;
    private MyRecyclerView rv;


    private ActionBar actionBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.categories_fragment, container, false);

        rv = (MyRecyclerView) view.findViewById(R.id.rvC);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyView);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Italic.ttf");
        TextView empty = (TextView) emptyLayout.findViewById(R.id.listEmptyTextView);
        empty.setTypeface(tf);
        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);

        initActionBar();
        return view;
    }


    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.categories);
        actionBar.setIcon(R.drawable.ic_action_bar_logo);

    }

    @Override
    public void onStart() {
        super.onStart();
        // needShowRepeat is inherited and is cleared on every start, before any view refresh or
        // fetch.
        needShowRepeat = false;
        // Categories are fetched only when the model has no response yet. updateViews runs either
        // way, before the fetch starts its loading animation.
        updateViews();
        if (AlrafenModel.getInstance().getCategoriesResponse() == null) {
            startCategoriesTask();
        }

    }


    private void startCategoriesTask() {
        // The fragment is attached to the receiver through setFragment. The task itself is given
        // only the activity and the receiver.
        CategoriesReceiver receiver = new CategoriesReceiver<>(getActivity());
        receiver.setFragment(this);
        CategoriesTask categoriesTask = new CategoriesTask(getActivity(), receiver, R.string.loading);
        categoriesTask.execute();
        // Starts the animation after execute. updateViews stops it again whenever it runs.
        waitLoadingView.startLoadingAnimation();
    }


    @Override
    public void updateViews() {
        // Returns without touching any view while the fragment has no host activity.
        if (this == null || getSherlockActivity() == null)
            return;
        waitLoadingView.stopLoadingAnimation();
        // The empty view needs a loaded response of size 0. A null response, meaning not fetched
        // yet, keeps it hidden, so the empty message does not show before the first fetch
        // finishes.
        emptyLayout.setVisibility(AlrafenModel.getInstance().getCategoriesResponse() != null && AlrafenModel.getInstance().getCategoriesResponse().size() ==
                0 ? View.VISIBLE : View.GONE);
        // Built over whatever the model holds at this moment. On the first start that is still
        // null, because onStart calls this before the fetch.
        NewCategoriesAdapter adapter = new NewCategoriesAdapter(getActivity(), AlrafenModel.getInstance().getCategoriesResponse()) {
            public void openCategory(Category category) {
                // Any category with at least one child opens another grid level, and a category
                // with none opens the single-category screen.
                if (category.getChildren().size() != 0) {
                    CategoriesFragment.this.openSubCategories(category);
                } else {
                    CategoriesFragment.this.open(category);
                }
            }
        };

        // The adapter is null only on the first refresh, so the spacing decoration is added once
        // per view.
        if (rv.getAdapter() == null) {
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
            rv.addItemDecoration(itemDecoration);
        }

        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        glm.setOrientation(GridLayoutManager.VERTICAL);
        rv.setLayoutManager(glm);
        rv.setHasFixedSize(true);


        rv.setAdapter(adapter);

    }

    /**
     * Both open methods cast the host to AlrafenActivity, so this fragment works only inside that
     * activity.
     */
    public void open(Category category) {
        CategoryFragment fragment = new CategoryFragment();
        // The category is set on the new fragment before it is handed to the host activity.
        fragment.setCategory(category);
        ((AlrafenActivity) getSherlockActivity()).openFragment(fragment);
    }
    public void openSubCategories(Category category) {
        SubCategoryFragment fragment = new SubCategoryFragment();
        fragment.setCategory(category);
        ((AlrafenActivity) getSherlockActivity()).openFragment(fragment);
    }

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }

    public void setWaitLoadingView(LoadingView waitLoadingView) {
        this.waitLoadingView = waitLoadingView;
    }
}
