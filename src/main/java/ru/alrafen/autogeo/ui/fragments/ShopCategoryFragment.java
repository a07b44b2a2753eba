/*
 * Lists companies either of one category or found by a search word, and lets the user re-sort,
 * filter, search within the category and switch between delivery and pickup. The fields category,
 * term, sort and filters decide in load which of six requests runs, and each menu choice changes
 * one of them and calls load again. setCatalogs keeps a finished list in catalogs and redraws
 * through updateViews. Because of that, a return to the screen in onStart redraws the kept list
 * instead of asking the server again. The pickup choice lives in Preferences and is read again by
 * load and by the menu's checkmark.
 */
package ru.alrafen.autogeo.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import igor.shutrov.LoadingView;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.categories.Category;
import ru.alrafen.autogeo.net.categories.ShopCategory;
import ru.alrafen.autogeo.net.categories.ShopCategoryReceiver;
import ru.alrafen.autogeo.net.categories.ShopSearchCategoryReceiver;
import ru.alrafen.autogeo.net.categories.delivery.DeliveryTask;
import ru.alrafen.autogeo.net.categories.delivery.SearchDeliveryTask;
import ru.alrafen.autogeo.net.categories.pickup.PickupTask;
import ru.alrafen.autogeo.net.categories.pickup.SearchPickupTask;
import ru.alrafen.autogeo.other.Preferences;
import ru.alrafen.autogeo.other.WorkTimeHelper;
import ru.alrafen.autogeo.ui.customview.MyRecyclerView;
import ru.ellenia.in.ui.MainActivity;

/**
 * <code><pre>
 * CLASS:
 *  Список компаний.
 *
 * RESPONSIBILITIES:
 *  Компании раздела (DeliveryTask, или PickupTask, когда в Preferences выбран самовывоз) с
 *  сортировкой и фильтрами пользователя; или компании, найденные по слову: во всех разделах (без
 *  раздела) или в разделе. Пункты меню: поиск, сортировка, фильтры, самовывоз.
 * </pre></code>
 */
public class ShopCategoryFragment extends DetailFragment {

    /** Способ получения, сохраненный в Preferences: самовывоз; иначе доставка. */
    public static final String PICKUP = "pickup";
    /**
     * Stored when the pickup item is unchecked; load treats any saved value other than PICKUP as
     * delivery.
     */
    public static final String DELIVERY = "delivery";

    /**
     * Item ids for this fragment's menu; an id not among these goes on to the superclass in
     * onOptionsItemSelected.
     */
    private static final int MENU_SEARCH = Menu.FIRST + 10;
    private static final int MENU_SORT = Menu.FIRST + 11;
    private static final int MENU_FILTER = Menu.FIRST + 12;
    private static final int MENU_PICKUP = Menu.FIRST + 13;

    /**
     * Null means a search across all categories: the title, the menu and load all switch on it, so
     * it has to be set before onCreateView reads it.
     */
    private Category category;
    /**
     * Search word; null shows the category's own list. It is set only by askTerm and cleared when
     * filters are chosen.
     */
    private String term;
    /** Второй ключ сортировки, выбранный пользователем; пустой - только порядок раздела. */
    private String sort = "";
    /**
     * Keys from company_filter_keys that the user ticked; they are kept across reloads and sent
     * only with the category list, never with a search.
     */
    private final List<String> filters = new ArrayList<String>();
    /**
     * Null until the first list arrives and after a failed one; onStart loads when it is null.
     */
    private ShopCategory[] catalogs;

    private MyRecyclerView rv;
    private View emptyLayout;
    private LoadingView waitLoadingView;

    public void setCategory(Category category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.categories_fragment, container, false);
        rv = (MyRecyclerView) view.findViewById(R.id.rvC);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyLayout = view.findViewById(R.id.emptyView);
        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);

        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        // Without a category the screen is a search over all categories.
        actionBar.setTitle(category != null ? category.getTitle() : getString(R.string.company_search));
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A kept list is only redrawn, so coming back to this screen doesn't reload.
        if (catalogs != null) {
            updateViews();
        } else {
            load();
        }
    }

    /**
     * Запускает запрос списка заново с текущими разделом, словом поиска, сортировкой и фильтрами;
     * без раздела и слова спрашивает слово.
     */
    private void load() {
        // With neither a category nor a word there is nothing to request. If the dialog is
        // cancelled, term stays null and the next onStart asks again.
        if (category == null && term == null) {
            askTerm();
            return;
        }
        // Read again on each load so that a change made from the menu takes effect at once.
        boolean pickup = PICKUP.equals(new Preferences(getActivity(), null).getDelivery());
        // Here category is known to be non-null, because the first check returned otherwise; the
        // category's own sort is sent along with the user's key.
        if (term == null) {
            ShopCategoryReceiver receiver = new ShopCategoryReceiver(getActivity(), this);
            if (pickup) {
                new PickupTask(this, receiver, R.string.loading, category, category.getSort(), filters, sort).execute();
            } else {
                new DeliveryTask(this, receiver, R.string.loading, category, category.getSort(), filters, sort).execute();
            }
            return;
        }
        ShopSearchCategoryReceiver receiver = new ShopSearchCategoryReceiver(getActivity(), this);
        // Only searches start the wait animation here; updateViews stops it when any list arrives.
        waitLoadingView.startLoadingAnimation();
        // Four cases: for example, pickup with no category searches pickup across all categories,
        // while a category's id narrows the search to it. Filters are not sent with a search.
        if (category == null && pickup) {
            new SearchPickupTask(getActivity(), receiver, R.string.loading, term, sort).execute();
        } else if (category == null) {
            new SearchDeliveryTask(getActivity(), receiver, R.string.loading, term, sort).execute();
        } else if (pickup) {
            new SearchPickupTask(getActivity(), receiver, R.string.loading, term, sort, category.getId()).execute();
        } else {
            new SearchDeliveryTask(getActivity(), receiver, R.string.loading, term, sort, category.getId()).execute();
        }
    }

    /** Новый список (null после ошибки). */
    public void setCatalogs(ShopCategory[] catalogs) {
        this.catalogs = catalogs;
        updateViews();
    }

    @Override
    public void updateViews() {
        // A result can arrive after the view is destroyed; setCatalogs has already kept it in
        // catalogs for the next onStart.
        if (getView() == null) {
            return;
        }
        waitLoadingView.stopLoadingAnimation();
        // The empty message shows only for a real empty list; after a failure (null) it stays
        // hidden and the list is simply blank.
        emptyLayout.setVisibility(catalogs != null && catalogs.length == 0 ? View.VISIBLE : View.GONE);
        // A new adapter is made on each redraw, and an empty array replaces null so the adapter
        // never holds null.
        rv.setAdapter(new CompaniesAdapter(catalogs != null ? catalogs : new ShopCategory[0]));
    }

    /** Открывает магазин компании. */
    public void openShop(String sid) {
        MainActivity.open(getActivity(), sid, null, false);
    }

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Поиск во всех разделах предлагает сама AlrafenActivity.
        if (category != null) {
            // Search within the category and filters need a category; sort and pickup apply to
            // searches too.
            menu.add(0, MENU_SEARCH, 0, R.string.company_search_in_category);
            menu.add(0, MENU_FILTER, 0, R.string.company_filters);
        }
        menu.add(0, MENU_SORT, 0, R.string.company_sort);
        // The checkmark is taken from the saved choice each time the menu is built.
        menu.add(0, MENU_PICKUP, 0, R.string.company_pickup).setCheckable(true)
                .setChecked(PICKUP.equals(new Preferences(getActivity(), null).getDelivery()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SEARCH:
                askTerm();
                return true;
            case MENU_SORT:
                chooseSort();
                return true;
            case MENU_FILTER:
                chooseFilters();
                return true;
            case MENU_PICKUP:
                // Checkable options menu items don't toggle themselves, so the state is flipped
                // here and saved before load reads it back.
                item.setChecked(!item.isChecked());
                new Preferences(getActivity(), null).setDelivery(item.isChecked() ? PICKUP : DELIVERY);
                load();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void askTerm() {
        final EditText input = new EditText(getActivity());
        new AlertDialog.Builder(getActivity())
                .setTitle(category != null ? R.string.company_search_in_category : R.string.company_search)
                .setView(input)
                .setPositiveButton(R.string.company_search, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank or whitespace-only input is ignored and the dialog just closes,
                        // keeping the previous word and list.
                        String text = input.getText().toString().trim();
                        if (text.length() > 0) {
                            term = text;
                            load();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void chooseSort() {
        // Keys and titles are parallel arrays: the index of the tapped title picks the key, e.g.
        // tapping the second title sets sort to the second key.
        final String[] keys = getResources().getStringArray(R.array.company_sort_keys);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.company_sort)
                .setItems(R.array.company_sort_titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaces the previous key; load keeps the current term, so a search is
                        // re-sorted rather than left.
                        sort = keys[which];
                        load();
                    }
                })
                .show();
    }

    /** Фильтры относятся к списку раздела: выбор возвращает к нему из результатов поиска. */
    private void chooseFilters() {
        final String[] keys = getResources().getStringArray(R.array.company_filter_keys);
        // Prefilled from filters so the dialog opens with the current choice ticked.
        final boolean[] checked = new boolean[keys.length];
        for (int i = 0; i < keys.length; i++) {
            checked[i] = filters.contains(keys[i]);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.company_filters)
                .setMultiChoiceItems(R.array.company_filter_titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Ticks are only recorded here; filters changes only on OK, so closing the
                        // dialog any other way keeps the old set.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilt in key order from the ticks, so ticking none clears all filters.
                        filters.clear();
                        for (int i = 0; i < keys.length; i++) {
                            if (checked[i]) {
                                filters.add(keys[i]);
                            }
                        }
                        // Dropping the word returns to the category list, the only list sent with
                        // filters.
                        term = null;
                        load();
                    }
                })
                .show();
    }

    /** Строки компаний: название, адрес, часы работы; нажатие открывает магазин. */
    private class CompaniesAdapter extends RecyclerView.Adapter<CompaniesAdapter.CompanyHolder> {

        private final ShopCategory[] companies;

        CompaniesAdapter(ShopCategory[] companies) {
            this.companies = companies;
        }

        @Override
        public CompanyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CompanyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.company_row, parent, false));
        }

        @Override
        public void onBindViewHolder(CompanyHolder holder, int position) {
            final ShopCategory company = companies[position];
            holder.title.setText(company.getCompany_name());
            holder.address.setText(company.getContact_address());
            List<ShopCategory.WorkTime> workTime = company.getWork_time();
            // Set to empty when there are no hours, so a recycled row doesn't keep another
            // company's hours.
            holder.workTime.setText(workTime != null && !workTime.isEmpty() ? WorkTimeHelper.getWorkTime(workTime) : "");
            // Set on each bind so a recycled row opens the company it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShop(company.getSid());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Never null, since updateViews passes an empty array in place of null.
            return companies.length;
        }

        class CompanyHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView address;
            final TextView workTime;

            CompanyHolder(View view) {
                super(view);
                // The row's views are looked up once here and reused on every bind.
                title = (TextView) view.findViewById(R.id.titleTextView);
                address = (TextView) view.findViewById(R.id.addressTextView);
                workTime = (TextView) view.findViewById(R.id.workTimeTextView);
            }
        }
    }
}
