/*
 * Shows a list of categories as rows of three cells, each cell built from a separate item layout.
 * getCount turns the category count into a row count, and getView rebuilds every cell of the
 * requested row on each call. A cell reads its category through isRowItem and getItem. It then
 * shows that category's image and title with a click that calls openCategory, or it shows an empty
 * placeholder. Cell images are square, a third of the screen width. The inflater, activity and
 * category list are set once in the constructor and shared by all rows.
 */
package ru.alrafen.autogeo.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import igor.shutrov.LoadingView;

import java.util.List;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.net.categories.Category;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.ui.AlrafenActivity;

/**
 * Класс для работы с разделами
 */
public abstract class CategoriesAdapter extends BaseAdapter implements NetConstants {

    /**
     * Abstract: a subclass decides what tapping a category does. The context must be a
     * AlrafenActivity, because the constructor casts it.
     */
    private final int layoutItem;
    private final LayoutInflater mInflater; // For inflater XML
    private Context context;
    private final List<Category> categories;

    private int gridItemSize = -1;
    private int numberOfChildrenInRow = 3;

    private AlrafenActivity activity;

    public CategoriesAdapter(Context context, int layoutResourceId,
                             List<Category> items, int listItemRowSize) {

        // The inflater fills both the row layout and each cell's item layout in getView.
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutItem = layoutResourceId;
        this.context = context;
        categories = items;
        // gridItemSize is derived here from the row size passed in, divided by the three cells per
        // row.
        gridItemSize = listItemRowSize / numberOfChildrenInRow;
        activity = (AlrafenActivity)context;
    }

    @Override
    public int getCount() {
        // The result is zero for a null or empty list, so the list view then asks for no rows at
        // all.
        int categoriesCount = 0;
        if (categories != null && categories.size() != 0) {
            int reminder = 0;
            if (categories.size() % numberOfChildrenInRow != 0)
                reminder = 1;
            // This is ceiling division: 7 categories give 7 / 3 = 2 with remainder 1, so 3 rows,
            // and the last row holds one category and two placeholders.
            categoriesCount = categories.size() / numberOfChildrenInRow + reminder; // категории по 3 в ряд
        }

        return categoriesCount;
    }

    @Override
    public View getView(int position, View row_view, ViewGroup parent) {
        LinearLayout ll;
        // A recycled row keeps its inner LinearLayout as its tag, so findViewById only runs for
        // freshly inflated rows.
        if (row_view == null) {
            row_view = mInflater.inflate(R.layout.alrafen_list_row, null);
            ll = (LinearLayout) row_view.findViewById(R.id.row_item);
            row_view.setTag(ll);
        } else {

            ll = (LinearLayout) row_view.getTag();
        }

        // The old cells are dropped because all three are inflated again below; without this a
        // recycled row would build up six, nine and more cells.
        ll.removeAllViews();

        for (int i = 0; i < numberOfChildrenInRow; i++) {
            View item_view = mInflater.inflate(layoutItem, null);
            AlrafenHolder viewHolder = new AlrafenHolder();
            viewHolder.mainLinearLayout = (LinearLayout) item_view
                    .findViewById(R.id.mainLinearLayout);
            viewHolder.itemLinearLayout = (LinearLayout) item_view
                    .findViewById(R.id.itemLinearLayout);
            viewHolder.logoImageView = (ImageView) item_view
                    .findViewById(R.id.itemImageViewLogotype);
            viewHolder.titleTextView = (TextView) item_view
                    .findViewById(R.id.titleTextView);
            viewHolder.shadow = item_view.findViewById(R.id.itemShadow);
            // The Roboto Light font is loaded from assets for every cell on every getView call.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            viewHolder.titleTextView.setTypeface(typeface);
            viewHolder.addressTextView = (TextView) item_view
                    .findViewById(R.id.addressTextView);
            viewHolder.didntVisitLinearLayout = (LinearLayout) item_view
                    .findViewById(R.id.didntVisitLinearLayout);
            viewHolder.didntVisitTextView = (TextView) item_view
                    .findViewById(R.id.didntVisitTextView);
            viewHolder.waitLoadingView = (LoadingView) item_view
                    .findViewById(R.id.waitLoadingView);
            viewHolder.waitLoadingView.setLoadingImage(R.drawable.loading36);

            Point size = new Point();
            WindowManager w = activity.getWindowManager();
            int maxSize;
            // getSize is used from API 13 on, and older systems fall back to the older getWidth.
            // Either way maxSize is the screen width in pixels.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
                w.getDefaultDisplay().getSize(size);
                maxSize = size.x;
            }else{
                Display d = w.getDefaultDisplay();
                maxSize = d.getWidth();
            }

            // определяем, по какому индексу лежит наш item
            Category category = null;
            // The flat category index is the row times three plus the cell: row 2, cell 1 gives 2
            // * 3 + 1 = 7.
            if (isRowItem(i + position * numberOfChildrenInRow)) {
                category = (Category) getItem(i + position * numberOfChildrenInRow);
            }
            int weight = 1;
            LinearLayout.LayoutParams rowLayoutParams;
            // A cell becomes a placeholder when its index is past the end of the list or getItem
            // returned null.
            if (category == null) {
                // объект еще не получен или список категорий пуст - показываем заглушку
                viewHolder.itemLinearLayout.setVisibility(View.GONE);
                viewHolder.logoImageView.setImageBitmap(null);
                // Only the leftmost placeholder of a row runs the loading animation. For 7
                // categories, the empty cells 7 and 8 of the last row show nothing.
                if (i == 0) {
                    viewHolder.waitLoadingView.setVisibility(View.VISIBLE);
                    viewHolder.waitLoadingView.startLoadingAnimation();
                } else {
                    viewHolder.waitLoadingView.setVisibility(View.GONE);
                    viewHolder.waitLoadingView.stopLoadingAnimation();
                }

                // Since i only runs 0 to 2, i % 3 is i. The left placeholder gets 21 px on its
                // inner side, the middle one 13 px on both sides, and the right one 21 px on its
                // inner side.
                if (i % 3 == 0) {
                    viewHolder.mainLinearLayout.setPadding(5, 2, 21, 2);
                }
                if (i % 3 == 1) {
                    viewHolder.mainLinearLayout.setPadding(13, 2, 13, 2);
                }
                if (i % 3 == 2) {
                    viewHolder.mainLinearLayout.setPadding(21, 2, 5, 2);
                }

                // выставляем минимальную ширину для линейалайаута
                int kratnost = 3;
                // On a 1080 px wide screen the placeholder keeps a minimum width of 360 px.
                viewHolder.itemLinearLayout.setMinimumWidth(maxSize / kratnost);

                // высота и ширина для картинки
                int width = maxSize / kratnost;
                int height = width;
                rowLayoutParams = new LinearLayout.LayoutParams(
                        width, height);
                viewHolder.logoImageView.setLayoutParams(rowLayoutParams);
                rowLayoutParams.gravity = Gravity.CENTER;

                // удаляем title для заглушки из верстки
                ((ViewGroup) (viewHolder.titleTextView.getParent()))
                        .removeView(viewHolder.titleTextView);

            } else {
                // видимый item с данными
                final Category selectedCategory = category;
                // The category is captured in a final local, so each cell opens its own category
                // and never a null one.
                viewHolder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCategory(selectedCategory);
                    }
                });

                if (i % 3 == 0) {
                    viewHolder.mainLinearLayout.setPadding(5, 2, 5, 2);
                }
                if (i % 3 == 1) {
                    viewHolder.mainLinearLayout.setPadding(5, 2, 5, 2);
                }
                if (i % 3 == 2) {
                    viewHolder.mainLinearLayout.setPadding(5, 2, 5, 2);
                }

                viewHolder.didntVisitLinearLayout.setVisibility(View.GONE);
                viewHolder.waitLoadingView.setVisibility(View.GONE);

                viewHolder.logoImageView.setImageBitmap(null);
                // The image is cleared first so that a bitmap from an earlier call does not stay
                // visible while the new one loads.
                AlrafenModel.getInstance().displayImage(category.getImage(), viewHolder.logoImageView);
                viewHolder.titleTextView.setText(category.getTitle());
                viewHolder.titleTextView.setGravity(Gravity.CENTER);

                // высота и ширина для картинки
                int width = maxSize / 3; // по 3 в ряду
                int height = width;

                // высота равна ширине
                rowLayoutParams = new LinearLayout.LayoutParams(
                        width, height);

                rowLayoutParams.gravity = Gravity.CENTER;

                viewHolder.titleTextView.setVisibility(View.VISIBLE);
                viewHolder.logoImageView.setLayoutParams(rowLayoutParams);

            }

            ((ViewGroup) (viewHolder.addressTextView.getParent()))
                    .removeView(viewHolder.addressTextView);

            // Добавляем созданное представление в ряд
            rowLayoutParams.weight = weight;
            // The cell is added with the same params object that was set on its image. Each of the
            // three cells gets weight 1.
            ll.addView(item_view, rowLayoutParams); // <- итемы добавляем здесь
        }

        return row_view;
    }

    public boolean isRowItem(int position) {
        // && binds tighter than ||. The check is true for any index when the list is null, true
        // for index 0 of an empty list, and otherwise true only for 0 up to size minus 1.
        if (categories == null || categories.size() == 0 && position == 0) {
            return true;
        } else if (position >= 0 && position < categories.size()) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public Object getItem(int position) {
        // For a non-empty list, an out-of-range index makes List.get throw, so getView asks
        // isRowItem first.
        return (categories == null || categories.size() == 0) ? null
                : categories.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The id is the flat position itself, or -1 when there is no data.
        return (categories == null || categories.size() == 0) ? -1 : position;
    }

    /**
     * A fresh holder is filled for every cell and is not kept as a tag, so each getView call looks
     * up all views again.
     */
    private class AlrafenHolder {
        public LinearLayout mainLinearLayout;
        public LinearLayout itemLinearLayout;
        public ImageView logoImageView;
        public TextView titleTextView;
        public View shadow;
        public TextView addressTextView;
        public LinearLayout didntVisitLinearLayout;
        public TextView didntVisitTextView;
        public TextView sectionTextView;
        public LoadingView waitLoadingView;
        public ListView contentListView;
        public TextView sectionMoreTextView;
    }

    /**
     * This is only called from a cell's click listener, always with a non-null category.
     */
    abstract public void openCategory(Category category);
}
