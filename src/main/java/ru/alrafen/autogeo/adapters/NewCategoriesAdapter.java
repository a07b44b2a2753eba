/*
 * Binds a list of categories to grid cells that show each category's title and image, and passes a
 * tap on a cell to the subclass's openCategory. Cells are inflated from category_item, and
 * CategoryHolder finds their views once, so binding only sets the contents. The list reference is
 * kept as passed, and a null list counts as empty.
 */
package ru.alrafen.autogeo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.categories.Category;
import ru.alrafen.autogeo.other.AlrafenModel;

/**
 * Ячейки разделов (картинка и название) для сетки RecyclerView. Что делает нажатие на раздел,
 * решает подкласс (openCategory).
 */
public abstract class NewCategoriesAdapter extends RecyclerView.Adapter<NewCategoriesAdapter.CategoryHolder> {

    private final LayoutInflater inflater;
    private final List<Category> categories;

    /** categories может быть null, пока разделы не загружены. */
    public NewCategoriesAdapter(Context context, List<Category> categories) {
        inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell itself; parent is passed only
        // so the layout params of category_item apply.
        return new CategoryHolder(inflater.inflate(R.layout.category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        final Category category = categories.get(position);
        holder.titleTextView.setText(category.getTitle());
        // Clears the recycled cell's old picture first, so a reused holder does not keep the
        // previous category's image until displayImage sets the new one.
        holder.logoImageView.setImageBitmap(null);
        AlrafenModel.getInstance().displayImage(category.getImage(), holder.logoImageView);
        // A new listener is set on each bind and captures this position's category, so a recycled
        // cell opens the category it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategory(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, before the categories are loaded, gives zero items, so onBindViewHolder is
        // never reached with it.
        return categories == null ? 0 : categories.size();
    }

    /** Вызывается при нажатии на раздел. */
    public abstract void openCategory(Category category);

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        final ImageView logoImageView;
        final TextView titleTextView;

        CategoryHolder(View view) {
            super(view);
            logoImageView = (ImageView) view.findViewById(R.id.itemImageViewLogotype);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        }
    }
}
