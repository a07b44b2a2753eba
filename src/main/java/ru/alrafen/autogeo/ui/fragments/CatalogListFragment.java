/*
 * Shows a plain list of shop names, built from a title and a list of Catalog given to newInstance.
 * Both go into the arguments bundle, so they survive the fragment being recreated. onCreateView
 * reads them back, sets the action bar title and lists the company names in the given order. A tap
 * calls open on the target fragment with the tapped shop's sid, so the caller must set a
 * HomeFragment as target, as HomeFragment.openList does.
 */
package ru.alrafen.autogeo.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.autogeo.net.popular.Catalog;

/**
 * <code><pre>
 * CLASS:
 *  Список магазинов (вся история просмотров или избранное) с главного экрана.
 *
 * RESPONSIBILITIES:
 *  Показывает названия магазинов; нажатие открывает магазин через HomeFragment.
 * </pre></code>
 */
public class CatalogListFragment extends DetailFragment {

    private static final String TITLE = "title";
    private static final String SHOPS = "shops";

    /** A list titled title, of shops in the given order, opening them through the target HomeFragment. */
    public static CatalogListFragment newInstance(int title, ArrayList<Catalog> shops) {
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        // The list is stored as a Serializable, which is why the parameter is an ArrayList;
        // onCreateView casts it back unchecked.
        args.putSerializable(SHOPS, shops);
        CatalogListFragment fragment = new CatalogListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getSherlockActivity().getSupportActionBar().setTitle(getArguments().getInt(TITLE));
        final List<Catalog> shops = (List<Catalog>) getArguments().getSerializable(SHOPS);
        // names is built in the same order as shops, so a row's position picks the matching shop
        // in the click handler.
        List<String> names = new ArrayList<>();
        for (Catalog shop : shops) {
            names.add(shop.getCompany_name());
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        // The target fragment is cast to HomeFragment; any other target, or none, throws when a
        // row is tapped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((HomeFragment) getTargetFragment()).open(shops.get(position).getSid());
            }
        });
        // The new ListView is the whole view; the result of super.onCreateView is discarded.
        return listView;
    }
}
