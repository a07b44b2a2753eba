/*
 * Builds the catalogue's home screen as a ListView whose adapter is rebuilt from the model on each
 * updateViews call. onStart loads the viewing history, then fetches categories only while the
 * model has none and fetches favourites on every start. It then draws at once with whatever the
 * model already holds. The adapter's callbacks route back to open, openCategory, openMoreHistory
 * and openMoreFavorites. The full history and favourites lists open as a CatalogListFragment with
 * this fragment as target, so taps in those lists also come back to open.
 */
package ru.alrafen.autogeo.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.adapters.AlrafenGridAdapter;
import ru.alrafen.autogeo.db.HistoryDBFacade;
import ru.alrafen.autogeo.net.categories.CategoriesReceiver;
import ru.alrafen.autogeo.net.categories.CategoriesTask;
import ru.alrafen.autogeo.net.categories.Category;
import ru.alrafen.autogeo.net.favorite.FavoriteReceiver;
import ru.alrafen.autogeo.net.favorite.FavoriteResponse;
import ru.alrafen.autogeo.net.favorite.FavoriteTask;
import ru.alrafen.autogeo.net.popular.Catalog;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.other.History;
import ru.alrafen.autogeo.ui.AlrafenActivity;
import ru.alrafen.autogeo.ui.CategoryActivity;
import ru.alrafen.autogeo.ui.SubCategoryActivity;
import ru.ellenia.in.ui.MainActivity;

/**
 * <code><pre>
 * CLASS:
 *  Главный экран каталога.
 *
 * RESPONSIBILITIES:
 *  Загружает историю просмотров, разделы и избранное и показывает их через AlrafenGridAdapter;
 *  открывает магазин, раздел и полные списки истории и избранного.
 * </pre></code>
 */
public class HomeFragment extends DetailFragment {

    /**
     * Created lazily by getHistory because it needs the attached activity.
     */
    private History history;
    /**
     * Set in onCreateView; each updateViews call gives it a fresh adapter.
     */
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getSherlockActivity().getSupportActionBar().setTitle(R.string.application_name);
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loaded on every start, unlike the categories below.
        getHistory().loadHistoryList();
        // Once the categories reach the model they are reused on later starts; favourites are
        // fetched again each time.
        if (AlrafenModel.getInstance().getCategoriesResponse() == null) {
            CategoriesReceiver categoriesReceiver = new CategoriesReceiver<>(getActivity());
            categoriesReceiver.setFragment(this);
            new CategoriesTask(getActivity(), categoriesReceiver, R.string.loading).execute();
        }
        FavoriteReceiver favoriteReceiver = new FavoriteReceiver(getActivity());
        favoriteReceiver.setFragment(this);
        new FavoriteTask(getActivity(), favoriteReceiver, R.string.loading).execute();
        // Draws straight away; categories or favourites still loading reach the adapter as null.
        updateViews();
    }

    /** The viewing history, the sids newest last. */
    public History getHistory() {
        if (history == null) {
            history = new History(getActivity());
        }
        return history;
    }

    @Override
    public void updateViews() {
        // Returns when the fragment is detached or before onCreateView has built listView, because
        // listView and getResources are used below.
        if (getSherlockActivity() == null || getView() == null) {
            return;
        }
        FavoriteResponse favorites = AlrafenModel.getInstance().getFavoriteResponse();
        // The adapter gets the full screen width and a third of it, for example 1080 and 360
        // pixels.
        int width = getResources().getDisplayMetrics().widthPixels;
        listView.setAdapter(new AlrafenGridAdapter(this, R.layout.alrafen_grid_item, R.layout.alrafen_section_header,
                favorites == null ? null : favorites.getFavorites(),
                AlrafenModel.getInstance().getCategoriesResponse(), width, width / 3) {

            @Override
            public void openShop(String sid) {
                open(sid);
            }

            @Override
            public void openCategory(Category category) {
                HomeFragment.this.openCategory(category);
            }

            @Override
            public void openMoreHistory() {
                HomeFragment.this.openMoreHistory();
            }

            @Override
            public void openMoreFavorites() {
                HomeFragment.this.openMoreFavorites();
            }

            /** Each section has a header of its own, so a recycled header keeps its section's look. */
            @Override
            public int getSectionHeaderItemViewType(int section) {
                return section;
            }
        });
    }

    /** Opens the shop with the sid (history and favourites cells). */
    public void open(String sid) {
        MainActivity.open(getActivity(), sid, null, false);
    }

    /** A category with children opens its children, a leaf opens its companies. */
    public void openCategory(Category category) {
        // Picks the screen by child count: a category with 3 children opens SubCategoryActivity,
        // and one with 0 opens CategoryActivity. getChildren must not return null.
        Intent intent = new Intent(getActivity(), category.getChildren().size() != 0
                ? SubCategoryActivity.class : CategoryActivity.class);
        intent.putExtra(SubCategoryActivity.CATEGORY_ITEM_PARAM, category);
        startActivity(intent);
    }

    /** The whole viewing history, newest first. */
    public void openMoreHistory() {
        ArrayList<Catalog> shops = new ArrayList<>();
        HistoryDBFacade historyDBFacade = new HistoryDBFacade();
        // Walks from the last index down to show the newest shop first; a length of 3 visits
        // indexes 2, 1 and 0.
        for (int i = getHistory().getLength() - 1; i >= 0; i--) {
            Catalog shop = historyDBFacade.getSingleRecord(getHistory().get(i));
            // A sid with no stored record is skipped, so the list can be shorter than the history.
            if (shop != null) {
                shops.add(shop);
            }
        }
        openList(R.string.HISTORY, shops);
    }

    /** All favourite shops. */
    public void openMoreFavorites() {
        FavoriteResponse favorites = AlrafenModel.getInstance().getFavoriteResponse();
        // A missing response or array gives an empty list; the fixed-size list from Arrays.asList
        // is copied into the ArrayList that newInstance takes.
        openList(R.string.FAVORITES, favorites == null || favorites.getFavorites() == null
                ? new ArrayList<Catalog>() : new ArrayList<>(Arrays.asList(favorites.getFavorites())));
    }

    private void openList(int title, ArrayList<Catalog> shops) {
        CatalogListFragment fragment = CatalogListFragment.newInstance(title, shops);
        // This target is what CatalogListFragment calls open on when a row is tapped.
        fragment.setTargetFragment(this, 0);
        ((AlrafenActivity) getSherlockActivity()).openFragment(fragment);
    }
}
