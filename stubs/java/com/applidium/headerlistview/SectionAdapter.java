// Stand-in for the SectionAdapter of the third-party HeaderListView library
// (com.applidium.headerlistview), which is not available from any registry. Written from the
// app's callers.
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections. Each section is flattened into list positions: its header row
 * first (when it has one), then its rows. Header rows use the header view types, which come
 * before the row view types.
 */
public abstract class SectionAdapter extends BaseAdapter {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    /** The header view type of a section, from 0 to getSectionHeaderViewTypeCount() - 1. */
    public int getSectionHeaderItemViewType(int section) {
        return 0;
    }

    public int getRowViewTypeCount() {
        return 1;
    }

    /** The row view type of a row, from 0 to getRowViewTypeCount() - 1. */
    public int getRowItemViewType(int section, int row) {
        return 0;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += rowsWithHeader(section);
        }
        return count;
    }

    /** The section the list position falls in. */
    public int getSection(int position) {
        int section = 0;
        for (; section < numberOfSections() - 1; section++) {
            int size = rowsWithHeader(section);
            if (position < size) {
                break;
            }
            position -= size;
        }
        return section;
    }

    /** The row of the list position within its section, or -1 for a section header. */
    public int getRowInSection(int position) {
        int section = getSection(position);
        for (int s = 0; s < section; s++) {
            position -= rowsWithHeader(s);
        }
        return hasSectionHeaderView(section) ? position - 1 : position;
    }

    public boolean isSectionHeader(int position) {
        return getRowInSection(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        int row = getRowInSection(position);
        return row == -1 ? null : getRowItem(getSection(position), row);
    }

    @Override
    public int getViewTypeCount() {
        return getSectionHeaderViewTypeCount() + getRowViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSection(position);
        int row = getRowInSection(position);
        return row == -1 ? getSectionHeaderItemViewType(section)
                : getSectionHeaderViewTypeCount() + getRowItemViewType(section, row);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** Header rows are not selectable. */
    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSection(position);
        int row = getRowInSection(position);
        return row == -1 ? getSectionHeaderView(section, convertView, parent)
                : getRowView(section, row, convertView, parent);
    }

    private int rowsWithHeader(int section) {
        return numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
    }
}
