/*
 * Unlike the company list, it loads nothing: the grid is rebuilt on every onStart from the
 * category already in memory, and a tap replaces the screen through the host activity. The
 * category must be set before the view is created, since both the title and the grid read it.
 */
package ru.alrafen.autogeo.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.adapters.ItemOffsetDecoration;
import ru.alrafen.autogeo.adapters.NewCategoriesAdapter;
import ru.alrafen.autogeo.net.categories.Category;
import ru.alrafen.autogeo.ui.AlrafenActivity;
import ru.alrafen.autogeo.ui.customview.MyRecyclerView;

/**
 * Подразделы одного раздела сеткой в два столбца внутри AlrafenActivity. Подраздел со своими
 * подразделами открывает следующий SubCategoryFragment, конечный - свои компании (CategoryFragment).
 */
public class SubCategoryFragment extends DetailFragment {

    private Category category;
    private View emptyLayout;
    private MyRecyclerView rv;

    /**
     * Must be called before onCreateView: the title and the grid read category without a null
     * check.
     */
    public void setCategory(Category category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.categories_fragment, container, false);
        rv = (MyRecyclerView) view.findViewById(R.id.rvC);
        rv.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.item_offset));
        // Two cells per row, spaced by item_offset through the decoration.
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        emptyLayout = view.findViewById(R.id.emptyView);

        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setTitle(category.getTitle());
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateViews();
    }

    @Override
    public void updateViews() {
        // A category with no children shows the empty message over an empty grid.
        emptyLayout.setVisibility(category.getChildren().size() == 0 ? View.VISIBLE : View.GONE);
        rv.setAdapter(new NewCategoriesAdapter(getActivity(), category.getChildren()) {
            public void openCategory(Category child) {
                DetailFragment fragment;
                // The choice rests on the tapped child's own children: e.g. a child with three
                // children opens another grid, and one with none opens its companies.
                if (child.getChildren().size() != 0) {
                    SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
                    subCategoryFragment.setCategory(child);
                    fragment = subCategoryFragment;
                } else {
                    CategoryFragment categoryFragment = new CategoryFragment();
                    categoryFragment.setCategory(child);
                    fragment = categoryFragment;
                }
                ((AlrafenActivity) getSherlockActivity()).openFragment(fragment);
            }
        });
    }
}
