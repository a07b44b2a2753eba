/*
 * Builds the three-section home screen list: section 0 shows history records as logo cells,
 * section 1 the favorites and section 2 the categories, with up to three cells side by side in
 * each row. numberOfRows turns each section's item count into rows of three. getRowView maps a row
 * and a cell index to an item position (row * 3 + cell), asks isRowItem whether that position
 * exists, and fetches the item with getRowItem. Empty sections and the unused tail of a last row
 * get filler cells, and a filler whose weight reaches the cell count ends its row early. Taps go
 * to the hosting fragment's open method or to openCategory and openMoreHistory, which subclasses
 * supply. History is read from the fragment on every call, so counts and items follow its current
 * state.
 */
package ru.alrafen.autogeo.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;

import igor.shutrov.LoadingView;

import java.util.List;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.db.HistoryDBFacade;
import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.net.categories.Category;
import ru.alrafen.autogeo.net.popular.Catalog;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.ui.AlrafenActivity;
import ru.alrafen.autogeo.ui.fragments.HomeFragment;

/**
 * Abstract base class: subclasses supply the navigation callbacks that cell and header taps call.
 */
public abstract class AlrafenGridAdapter extends SectionAdapter implements NetConstants {

    /**
     * Холдер списка категорий
     */
    public class AlrafenHolder {
        /**
         * Название блока
         */
        public TextView sectionTextView;
        /**
         * Кнопка для превоначального блока
         */
        public Button sectionMoreButton;
        public ListView contentListView;
        public View shadow;
        /**
         * Логотип магазина
         */
        public ImageView logoImageView;
        /**
         * Название магазина (на главном экране)
         */
        public TextView titleTextView;
        /**
         * Адрес магазина (на главном экране)
         */
        public TextView addressTextView;
        /**
         * Основной linearlayout элемента
         */
        public LinearLayout mainLinearLayout;
        /**
         * Кнопка "Показать все"
         */
        public TextView sectionMoreTextView;
        /**
         * Ничего не отображать (Например: вы ещё ничего не просматривали)
         */
        public LinearLayout didntVisitLinearLayout;
        /**
         * Надпись: вы ещё ничего не просматривали
         */
        public TextView didntVisitTextView;
        /**
         * Плейсхолдер загрузки
         */
        public LoadingView waitLoadingView;
        /**
         * Блоко, в который грузится список магазинов (Например: список магазинов бонусной программы или список категорий)
         */
        public LinearLayout itemLinearLayout;
    }

    /**
     * Width of one grid cell, set in the constructor to the list width divided by the cells per
     * row; for example 1080 / 3 = 360.
     */
    private int gridItemSize = -1;

    /**
     * Cells per row (3). It drives the row counts, the item positions row * 3 + cell, and the
     * filler weight that ends a row.
     */
    private int numberOfChildrenInRow = 3;

    private final HomeFragment context;
    private final LayoutInflater mInflater;
    /**
     * Layout resource inflated for every cell of every row.
     */
    private final int layoutItem;
    /**
     * Layout resource inflated for the section headers.
     */
    private final int sectionLayoutItem;

    /**
     * Favorite shops; may be null, and at most the first three count toward rows.
     */
    private final Catalog[] favorites;
    /**
     * Categories for section 2; a null or empty list still yields one filler row.
     */
    private final List<Category> categories;
    /**
     * Host activity; its window manager supplies the screen size used to size cells.
     */
    private AlrafenActivity activity;

    int ListItemRowSize;
    int start = 0;


    /**
     * @param context         контекст, в первую очередь главный фрагмент
     * @param layoutItem      разметка (разновидность холдера)
     * @param sectionLayoutItem разметка секции (разновидность холдера секции, пока что используется 1)
     * @param favorites       массив "часто посещаимых магазинов"
     * @param categories      спиок категорий (категории на главном экране приложения)
     * @param listItemRowSize ширина списка на главном экране
     */
    public AlrafenGridAdapter(HomeFragment context, int layoutItem, int sectionLayoutItem,
                              Catalog[] favorites, List<Category> categories, int listItemRowSize, int gridItemSquareSize) {
        this.context = context;
        // The fragment must already be attached here, since getActivity() is dereferenced
        // directly.
        this.mInflater = (LayoutInflater)
                context.getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutItem = layoutItem;
        this.sectionLayoutItem = sectionLayoutItem;
        this.favorites = favorites;
        this.categories = categories;
        // Integer division drops the remainder: a width of 1000 gives cells of 333 px.
        gridItemSize = listItemRowSize / numberOfChildrenInRow;
        ListItemRowSize = listItemRowSize;
        // The fragment's host activity must be a AlrafenActivity, or this cast throws
        // ClassCastException.
        activity = (AlrafenActivity) context.getSherlockActivity();
    }

    @Override
    public int numberOfSections() {
        // Fixed at three, in this order: history, favorites, categories; section numbers 0 to 2
        // mean the same throughout the class.
        return 3;
    }

    /**
     * Rounds each section's item count up to whole rows of three: 7 history entries give 7 / 3 + 1
     * = 3 rows, and 6 give exactly 2. An empty history or category list still gets one row so its
     * filler cell can show, while null or empty favorites give no row at all.
     */
    @Override
    public int numberOfRows(int section) {
        int rows = 0;
        int number = 0;
        switch (section) {
            case 0: {
                if (this.context.getHistory().getLength() == 0)
                    return 1;
                number = this.context.getHistory().getLength();
                break;
            }
            case 1: {
                if (favorites == null || favorites.length == 0)
                    return 0;
                number = favorites.length;
                // The cap limits favorites to a single row; 5 favorites still give 1 row.
                if (number > 3) {
                    number = 3;
                }
                break;
            }
            case 2: {
                if (categories == null || categories.size() == 0)
                    return 1;
                number = categories.size();
                break;
            }

            default:
                break;
        }
        rows = (number % numberOfChildrenInRow != 0) ?
                (number / numberOfChildrenInRow + 1) : (number / numberOfChildrenInRow);

        return rows;
    }

    /**
     * Rebuilds every cell of the row on each call. The recycled view keeps only its inner row
     * layout, found through the tag, and up to three new cells are inflated into it. Each cell
     * reads the item at position row * 3 + cell, so cell 1 of row 2 reads position 7.
     */
    @Override
    public View getRowView(int section, int row, View convertView,
                           ViewGroup parent) {
        LinearLayout rowLayout;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.alrafen_list_row, null);
            rowLayout = (LinearLayout) convertView.findViewById(R.id.row_item);
            // The tag holds the inner row layout so a recycled view skips the lookup.
            convertView.setTag(rowLayout);
        } else {
            rowLayout = (LinearLayout) convertView.getTag();
        }

        // Cells are always inflated fresh, so without this a recycled row would keep its old cells
        // and keep growing.
        rowLayout.removeAllViews();

        for (int i = 0; i < numberOfChildrenInRow; i++) {
            View child = mInflater.inflate(layoutItem, null);
            AlrafenHolder holder = new AlrafenHolder();
            holder.mainLinearLayout = (LinearLayout) child.findViewById(R.id.mainLinearLayout);
            holder.itemLinearLayout = (LinearLayout) child.findViewById(R.id.itemLinearLayout);
            holder.logoImageView = (ImageView) child.findViewById(R.id.itemImageViewLogotype);
            holder.titleTextView = (TextView) child.findViewById(R.id.titleTextView);
            // Titles use Roboto Light, loaded from the app's assets for each cell.
            Typeface typeface = Typeface.createFromAsset(context.getActivity().getAssets(), "fonts/Roboto-Light.ttf");
            holder.titleTextView.setTypeface(typeface);
            holder.addressTextView = (TextView) child.findViewById(R.id.addressTextView);
            holder.didntVisitLinearLayout = (LinearLayout) child.findViewById(R.id.didntVisitLinearLayout);
            holder.didntVisitTextView = (TextView) child.findViewById(R.id.didntVisitTextView);
            holder.waitLoadingView = (LoadingView) child.findViewById(R.id.waitLoadingView);
            holder.waitLoadingView.setLoadingImage(R.drawable.loading36);
            // размеры элемента, если для него не заданы собственные параметры разметки
            int gridItemWidth = 0;
            // These defaults apply only when a section sets no params of its own; then the cell's
            // weight decides its share of the row.
            int gridItemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

            Object rowItem = null;
            // Positions past the end of the list leave rowItem null, and every section treats a
            // null item as a filler. isRowItem also accepts position 0 of an empty list, where
            // getRowItem itself returns null.
            if (isRowItem(section, numberOfChildrenInRow * row + i)) {
                rowItem = getRowItem(section,
                        numberOfChildrenInRow * row + i);
            }
            // Weight is 1 for a normal cell; a filler that raises it to the cell count stops the
            // loop after that cell.
            int weight = 1;
            LinearLayout.LayoutParams params = null;

            Point size = new Point();
            WindowManager w = activity.getWindowManager();

            int width;
            int height;
            // Screen size in pixels: getSize on API 13 and above, getWidth and getHeight on older
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                w.getDefaultDisplay().getSize(size);
                width = size.x;
                height = size.y;
            } else {
                Display d = w.getDefaultDisplay();
                width = d.getWidth();
                height = d.getHeight();
            }
            switch (section) {

                case 0: { // section == 0 (history)
                    final Catalog item = (Catalog) rowItem;

                    // A null history item is either the single "nothing visited" cell or an
                    // invisible spacer after the last record in a partly filled row. The first
                    // case is only reached when the history is empty, because position row * 3 is
                    // always inside a non-empty history for the rows numberOfRows reports.
                    if (item == null) {

                        gridItemWidth = gridItemSize * numberOfChildrenInRow;

                        if (i == 0) { // Вы ещё ничего не просматривали
                            holder.didntVisitLinearLayout.setVisibility(View.INVISIBLE);
                            holder.logoImageView.setImageBitmap(null);
                            holder.logoImageView.setVisibility(View.INVISIBLE);

                            // The message cell spans the full screen width.
                            holder.itemLinearLayout.setMinimumWidth(width);

                            ((ViewGroup) holder.logoImageView.getParent()).removeView(holder.logoImageView);
                            ((ViewGroup) holder.titleTextView.getParent()).removeView(holder.titleTextView);
                            ((ViewGroup) holder.addressTextView.getParent()).removeView(holder.addressTextView);

                            holder.itemLinearLayout.addView(holder.titleTextView);
                            // The empty-panel background is set only on API 16 and above, where
                            // View.setBackground exists.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                holder.itemLinearLayout.setBackground(context.getResources().getDrawable(R.drawable.empty_panel));
                            holder.titleTextView.setVisibility(View.VISIBLE);
                            holder.titleTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                            // The message text gets a zero-width space appended.
                            holder.titleTextView.setText(context.getActivity().getResources().getString(R.string.you_didnt_visit)+"\u200b");
                            holder.titleTextView.setTextSize(17);
                            holder.titleTextView.setTextColor(context.getResources().getColor(R.color.half_transparent_gray));
                            holder.titleTextView.setMaxLines(1);
                            // Full weight makes this the only cell in the row, because the loop
                            // stops right after it.
                            weight = numberOfChildrenInRow;

                            // The message height is a sixteenth of the screen height; a 1920 px
                            // screen gives 120 px.
                            height = height / 16;

                            params = new LinearLayout.LayoutParams(width, height);
                            params.gravity = Gravity.CENTER;
                            holder.titleTextView.setLayoutParams(params);

                        } else {
                            holder.didntVisitLinearLayout.setVisibility(View.GONE);
                            holder.waitLoadingView.setVisibility(View.GONE);
                            holder.itemLinearLayout.setVisibility(View.VISIBLE);
                            holder.logoImageView.setImageBitmap(null);

                            // Spacer sizing: on a 1080 px wide screen the cell keeps a minimum
                            // width of 360 px, and the logo gets 290 × 315 px.
                            width = width / numberOfChildrenInRow;
                            holder.itemLinearLayout.setMinimumWidth(width);
                            width = width - 70; // ширина плейсхолдера
                            height = width + 25;

                            ((ViewGroup) holder.titleTextView.getParent()).removeView(holder.titleTextView);
                            ((ViewGroup) holder.addressTextView.getParent()).removeView(holder.addressTextView);

                            params = new LinearLayout.LayoutParams(width, height);

                            holder.logoImageView.setLayoutParams(params);
                            params.gravity = Gravity.CENTER;
                            // INVISIBLE rather than GONE, so the spacer still takes up its space
                            // in the row.
                            holder.itemLinearLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Tapping a history cell passes the record's sid to the fragment's open
                        // method.
                        holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
                                                                       public void onClick(View arg0) {
                                                                           context.open(item.getSid());
                                                                       }
                                                                   }
                        );

                        holder.didntVisitLinearLayout.setVisibility(View.GONE);
                        holder.waitLoadingView.setVisibility(View.GONE);
                        // The item is already available, so the loading view is hidden and its
                        // animation stopped.
                        holder.waitLoadingView.stopLoadingAnimation();
                        holder.itemLinearLayout.setVisibility(View.VISIBLE);
                        holder.logoImageView.setImageBitmap(null);

                        // The shared AlrafenModel gets the current activity before images are
                        // loaded through it.
                        AlrafenModel.getInstance().context = context.getActivity();
                        // Without a full logo URL the thumbnail is shown instead, through the
                        // three-argument displayImage overload.
                        if (item.getLogotype_url() == null) {
                            AlrafenModel.getInstance().displayImage(item.getLogotype_thumbnail(), holder.logoImageView, 0);
                        }
                        else {
                            AlrafenModel.getInstance().displayImage(item.getLogotype_url(), holder.logoImageView);
                        }

                        holder.titleTextView.setText(item.getCompany_name());
                        holder.addressTextView.setText(item.getCompany_url());

                        // 50 dp is 50 px at density 1 and 150 px at density 3. History cells show
                        // only this square logo; title and address are removed from the cell.
                        int size_p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());

                        width = size_p;
                        height = size_p;

                        ((ViewGroup) holder.titleTextView.getParent()).removeView(holder.titleTextView);
                        ((ViewGroup) holder.addressTextView.getParent()).removeView(holder.addressTextView);

                        params = new LinearLayout.LayoutParams(width, height);

                        holder.logoImageView.setLayoutParams(params);
                        params.gravity = Gravity.CENTER;
                    }
                    break;
                }
                case 1: { // section == 1 (favorites)
                    // Section 1 builds a special cell only when favorites is null: a hidden strip
                    // 5 px high that spans the screen width. Otherwise no params are set here, so
                    // the cell takes the default params further down.
                    if (favorites == null) {
                        gridItemWidth = gridItemSize * numberOfChildrenInRow;
                        gridItemHeight = 5;

                        holder.waitLoadingView.setVisibility(View.GONE);
                        holder.didntVisitLinearLayout.setVisibility(View.GONE);
                        holder.itemLinearLayout.setVisibility(View.GONE);
                        holder.titleTextView.setVisibility(View.GONE);
                        params = new LinearLayout.LayoutParams(width, 5);
                    }
                    break;
                }
                case 2: { // section == 2 (categories)
                    final Category category = (Category) rowItem;

                    // A null category is either the filler after the last category or the only
                    // cell of an empty list. It hides the item block and takes a square half the
                    // screen wide, for example 540 × 540 px on a 1080 px screen.
                    if (category == null) {
                        holder.itemLinearLayout.setVisibility(View.GONE);
                        holder.logoImageView.setImageBitmap(null);

                        if (category == null) {
                            holder.titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            holder.titleTextView.setTextSize(17);
                            width = width / 2;
                            height = width;

                            if (i % 2 == 0) {
                                holder.mainLinearLayout.setPadding(5, 2, 5, 2); // TODO: Вынести значения в константы
                            }

                            if (i % 2 == 1) {
                                holder.mainLinearLayout.setPadding(5, 2, 5, 2); //TODO: Вынести значения в константы
                            }

                            params = new LinearLayout.LayoutParams(width, height);
                            holder.addressTextView.setText(" ");
                        } else {
                            holder.waitLoadingView.setVisibility(View.GONE);
                            holder.waitLoadingView.stopLoadingAnimation();
                            holder.didntVisitLinearLayout.setVisibility(View.VISIBLE);
                            holder.didntVisitTextView.setText(context.getString(R.string.didntCategories));
                        }
                        // A weight equal to the cell count makes the first filler cell end the row,
                        // and no more cells are added after it.
                        weight = numberOfChildrenInRow;
                    } else {
                        // A real category: the loading view is hidden, and a tap calls
                        // openCategory with this category.
                        holder.waitLoadingView.setVisibility(View.GONE);
                        holder.waitLoadingView.stopLoadingAnimation();
                        holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
                                                                       @Override
                                                                       public void onClick(View v) {
                                                                           openCategory(category);
                                                                       }
                                                                   }
                        );
                        holder.logoImageView.setImageBitmap(null);
                        AlrafenModel.getInstance().displayImage(category.getImage(), holder.logoImageView);
                        holder.titleTextView.setText(category.getTitle());
                        holder.titleTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

                        // The logo is 50 dp high (150 px at density 3) and as wide as the cell,
                        // scaled to fit inside.
                        int size_p_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());

                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size_p_h);
                        params.gravity = Gravity.CENTER;

                        holder.logoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        holder.logoImageView.setLayoutParams(params);
                        holder.addressTextView.setVisibility(View.VISIBLE);
                    }
                    // Even cells get 2 dp of right padding on the logo, and odd cells get small
                    // side margins instead. At 480 dpi, 2 dp is 6 px and 0.5 dp truncates to 1 px.
                    if (i % 2 == 0) {
                        holder.logoImageView.setPadding(dpToPixels(0), holder.logoImageView.getPaddingTop(),
                                dpToPixels(2), holder.logoImageView.getPaddingBottom());
                    } else {
                        // The cast needs the logo's current params to be
                        // LinearLayout.LayoutParams, which holds after the setLayoutParams call
                        // above for a real category.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.logoImageView.getLayoutParams();
                        lp.setMargins(dpToPixels(0.5f), lp.topMargin, dpToPixels(1), lp.bottomMargin);
                        holder.logoImageView.setLayoutParams(lp);
                    }

                    if (category == null) {
                        gridItemWidth = gridItemSize * numberOfChildrenInRow;
                    }
                    break;
                }
            }

            // A section's own params take priority. Otherwise the cell is gridItemWidth by
            // gridItemHeight plus its weight, and with width 0 and weight 1 the cells share the
            // row width equally.
            if (params != null) {
                params.weight = weight;
                rowLayout.addView(child, params);
            } else {
                LinearLayout.LayoutParams params_ins = new LinearLayout.LayoutParams(gridItemWidth, gridItemHeight);
                params_ins.weight = weight;
                rowLayout.addView(child, params_ins);
            }

            if (weight >= numberOfChildrenInRow) {
                break;
            }
        }

        numberOfChildrenInRow = 3;
        start = 1;

        return convertView;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return 3; // три типа хедеров
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        // Every section has a header; sections 1 and 2 shrink theirs to zero height.
        return true;
    }

    /**
     * One header layout is recycled across all sections. Only the history header shows its title
     * and the "show all" link. Sections 1 and 2 hide both views and set their height to 0, so the
     * header takes no space. Case 0 makes both visible again and lifts the height limit after reuse.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        AlrafenHolder holder = null;
        // Fonts, colours and text sizes are set only when a header is first inflated; a recycled
        // header takes its views from the holder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(sectionLayoutItem, null);
            holder = new AlrafenHolder();
            holder.sectionTextView = (TextView) convertView
                    .findViewById(R.id.sectionTextView);

            Typeface typeface = Typeface.createFromAsset(context.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            holder.sectionTextView.setTypeface(typeface);

            holder.sectionTextView.setTextSize(18);
            int _color = context.getResources().getColor(R.color.alrafen_bar_text);
            holder.sectionTextView.setTextColor(_color);

            holder.sectionMoreTextView = (TextView) convertView
                    .findViewById(R.id.sectionMoreButton);

            _color = context.getResources().getColor(R.color.orange_DisplayAll);
            holder.sectionMoreTextView.setTextColor(_color);
            typeface = Typeface.createFromAsset(context.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            holder.sectionMoreTextView.setTypeface(typeface);

            holder.sectionMoreTextView.setTextSize(18);

            convertView.setTag(holder); // присоединение к узлу дерево элементов макета
        } else {
            holder = (AlrafenHolder) convertView.getTag();
        }
        switch (section) {
            case 1: {
                holder.sectionTextView.setVisibility(View.INVISIBLE);
                holder.sectionTextView.setHeight(0);
                holder.sectionMoreTextView.setVisibility(View.INVISIBLE);
                holder.sectionMoreTextView.setHeight(0);
                break;
            }
            case 2: {
                holder.sectionTextView.setVisibility(View.INVISIBLE);
                holder.sectionTextView.setHeight(0);
                holder.sectionMoreTextView.setVisibility(View.INVISIBLE);
                holder.sectionMoreTextView.setHeight(0);
                break;
            }
            case 0: {
                holder.sectionTextView.setText(context.getString(R.string.HISTORY));
                holder.sectionTextView.setVisibility(View.VISIBLE);
                holder.sectionTextView.setMinHeight(0);
                holder.sectionTextView.setMaxHeight(Integer.MAX_VALUE);
                holder.sectionMoreTextView.setVisibility(View.VISIBLE);
                holder.sectionMoreTextView.setMinHeight(0);
                holder.sectionMoreTextView.setMaxHeight(Integer.MAX_VALUE);
                // The listener is attached again each time the history header is bound; tapping
                // "show all" calls openMoreHistory.
                holder.sectionMoreTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMoreHistory();
                    }
                });
                break;
            }
        }
        return convertView;
    }

    /**
     * History positions run backwards: with 5 records, position 0 reads index 4 and position 4
     * reads index 0, and each record is loaded through a new HistoryDBFacade. An empty list gives
     * null, which getRowView shows as a filler, and an unknown section gives the boxed Integer 0.
     * Callers check the position with isRowItem first, because an index past the end of a
     * non-empty list throws.
     */
    @Override
    public Object getRowItem(int section, int position) {
        Object rowItem = null;

        switch (section) {
            case 0: {
                if (context.getHistory().getLength() == 0)
                    return null;

                HistoryDBFacade historyDBFacade = new HistoryDBFacade();
                rowItem = historyDBFacade.getSingleRecord(context.getHistory().get(context.getHistory().getLength() - 1 - position));
                break;
            }
            case 1: {
                if (favorites == null || favorites.length == 0)
                    return null;
                rowItem = favorites[position];
                break;
            }
            case 2: {
                if (categories == null || categories.size() == 0)
                    return null;
                rowItem = categories.get(position);
                break;
            }
            default:
                rowItem = 0;
                break;
        }
        return rowItem;
    }

    /**
     * Returns true for any position inside the list, and for position 0 of an empty list so that
     * list gets its filler cell. A null favorites array or null categories list gives true for
     * every position, and an unknown section gives false. With 4 history records, positions 0 to 3
     * are true and 4 and 5 are false.
     */
    public boolean isRowItem(int section, int position) {
        boolean is = true;
        switch (section) {
            case 0: {
                if (((this.context.getHistory().getLength() == 0) && (position == 0)) ||
                        (position >= 0 && position < this.context.getHistory().getLength()))
                    is = true;
                else
                    is = false;
                break;
            }
            case 1: {
                if (favorites == null || (favorites.length == 0 && position == 0) ||
                        (position >= 0 && position < favorites.length))
                    is = true;
                else is = false;
                break;
            }
            case 2: {
                if (categories == null || (categories.size() == 0 && position == 0) ||
                        (position >= 0 && position < categories.size()))
                    is = true;
                else is = false;
                break;
            }
            default:
                is = false;
                break;
        }
        return is;
    }

    public abstract void openShop(String sid);

    /**
     * Called when a real category cell is tapped.
     */
    public abstract void openCategory(Category category);

    /**
     * Called when the history header's "show all" text is tapped.
     */
    public abstract void openMoreHistory();

    public abstract void openMoreFavorites();

    /**
     * Maps a flat list position to an id. The result is -1 when getRowInSection gives -1, 0 for a
     * history row when the history is not empty, the shop id of the favorite at the row's index in
     * section 1, and the flat position itself for categories. Empty favorites or categories give
     * -1.
     */
    @Override
    public long getItemId(int position) {

        long id = -1;
        if (this.getRowInSection(position) != -1) {

            switch (getSection(position)) {
                case 0: {

                    if (this.context.getHistory().getLength() != 0) {
                        id = 0;
                    }
                    break;
                }
                case 1: {
                    if ((favorites == null) || (favorites.length == 0))
                        return -1;

                    id = favorites[this.getRowInSection(position)].getShop_id();
                    break;
                }
                case 2: {
                    if ((categories == null) || (categories.size() == 0))
                        return -1;

                    id = position;
                    break;
                }
                default:
                    break;
            }
        }

        return id;
    }

    /**
     * Gives the same ids as getItemId(int), but for a position already known to lie within the
     * given section, with no row lookup. The favorites index must be inside the array, and an
     * unknown section gives -1.
     */
    public long getItemId(int position, int section) {
        long id = -1;

        switch (section) {
            case 0: {
                if (this.context.getHistory().getLength() != 0) {
                    id = 0;
                }
                break;
            }
            case 1: {
                if ((favorites == null) || (favorites.length == 0))
                    return -1;

                id = favorites[position].getShop_id();
                break;
            }
            case 2: {
                if ((categories == null) || (categories.size() == 0))
                    return -1;

                id = position;
                break;
            }
            default:
                break;
        }
        return id;
    }

    /**
     * Scales by densityDpi / 160 and truncates: at 480 dpi, 2 dp gives 6 px and 0.5 dp gives 1 px.
     */
    private int dpToPixels(float dp) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

}
