/*
 * Shows a loaded catalogue list as rows of two tiles, plus one trailing loading tile when the
 * server total exceeds the loaded items. getCount and isRowItem work out the rows and valid slots
 * from the loaded array and the total. getView fills each row: real items go to
 * ItemTileHolder.setData, and the slot just past the loaded items becomes a wait tile that starts
 * a search or category request. The holder binds the name, price and photo. A tile click goes to
 * the subclass's openItem, and the basket button checks order and loyalty-point rules before
 * updating and saving the activity's basket.
 */
package ru.ellenia.in.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.ui.MainActivity;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.other.AlrafenImageView;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.other.Preferences;

public abstract class Items2TileAdapter extends ItemsBaseAdapter {

    private Context context;
    /**
     * Static, so every adapter instance shares it, and each construction replaces it; the basket
     * click reads it to check whether the user is registered.
     */
    private static  Preferences pref;
    /**
     * Tiles per row. The row count, slot indexes and the empty-tile weight all derive from it.
     */
    private int numberOfChildrenInRow = 2;
    public Items2TileAdapter(MainActivity activity, int rowResource,
            ItemsResponse.Item[] itms) {
        super(activity, rowResource, itms);

        // загружаем из настроек последнее состояние auth
        context = activity;
        pref = new Preferences(activity , null);
        // The merge flag is scanned from the activity's own response rather than the constructor
        // array; if there is no response, the scan sees no items and isMerge stays false.
        ItemsResponse.Item[] items = activity.getItemsResponse() != null
                ? activity.getItemsResponse().getItems() : new ItemsResponse.Item[0];

        for (ItemsResponse.Item item : items) {
            if(item.isMerge()){
                isMerge = true;
                break;
            }
        }

        if(activity != null && activity.getItemsResponse() != null) {
            // A merged list uses the merged total. The choice matters because total decides
            // whether a loading tile exists and which slots get real tiles.
            if (isMerge) {
                this.total = activity.getItemsResponse().getTotal_merge();
            }else{
                this.total = activity.getItemsResponse().getTotal();
            }
        }
    }
    /**
     * Field initialisers run before the constructor body, so these defaults are set first and the
     * constructor's assignments stand; total stays 0 when there is no response.
     */
    int total = 0;
    boolean isMerge = false;

    @Override
    public int getCount() {
        // An empty or missing array shows no rows, even if total is positive.
        if (itms == null || itms.length == 0) {
            return 0;
        }

        // At most one extra slot is reserved for the loading tile. For example, with total 25 and
        // 10 loaded, count is 11 and the rows are 11 / 2 + 1 = 6. With total 7 and 7 loaded, count
        // is 7, giving 4 rows. When total is not above the loaded length, count is total itself.
        int notLoadedItems = (total > itms.length) ? 1 : 0;
        int count = (notLoadedItems == 0 ? total : notLoadedItems + itms.length);
        return count / numberOfChildrenInRow + ((count % numberOfChildrenInRow == 0) ? 0 : 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout rowLayout;
        // The row container is cached in the tag. Its tiles are not reused: they are removed and
        // re-inflated on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.catalog_tile_list_row,
                    parent, false);
            rowLayout = (LinearLayout) convertView.findViewById(R.id.row_item);
            convertView.setTag(rowLayout);
        } else {
            rowLayout = (LinearLayout) convertView.getTag();
        }

        rowLayout.removeAllViews();
        for (int i = 0; i < numberOfChildrenInRow; i++) {
            // Slot index is row × 2 + column, so row 3 covers slots 6 and 7. Stopping at the first
            // invalid slot leaves a short last row.
            if (!isRowItem(numberOfChildrenInRow * position + i)) {
                break;
            }

            View frame = mInflater.inflate(layoutItem, null);
            ItemTileHolder holder = new ItemTileHolder(frame);

            // Default weight. It is replaced by setData's result or by the loading-tile formula
            // below.
            float weight = 1.5f;

            // The slot equal to the loaded length is the loading tile. isRowItem only lets it
            // through when total exceeds the loaded length. A slot at or past total but inside the
            // array gets no tile.
            if (numberOfChildrenInRow * position + i != itms.length) {
                if (numberOfChildrenInRow * position + i < total) {
                    final Object item = getItem(numberOfChildrenInRow * position + i);
                    weight = holder.setData((ItemsResponse.Item) item);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.weight = weight;
                    rowLayout.addView(frame, lp);
                }
            } else {
                // set wait
                holder.waitMode(true);

                // load data
                itemsFragment.setOffset(""
                        + (numberOfChildrenInRow * position + i));

                // Sort code mapping as coded: 0 is name asc, 1 is price asc, 2 is name desc, any
                // other value is price desc, and 10 clears both to null.
                String sort = "name";
                if (activity.getPreferences().getSort() == 0
                        || activity.getPreferences().getSort() == 2) {
                    sort = "name";
                } else {
                    sort = "price";
                }

                String order = "asc";
                if (activity.getPreferences().getSort() == 0
                        || activity.getPreferences().getSort() == 1) {
                    order = "asc";
                } else {
                    order = "desc";
                }

                if (activity.getPreferences().getSort() == 10) {
                    sort = null;
                }

                if (activity.getPreferences().getSort() == 10) {
                    order = null;
                }

                // An empty item id sends a search with the fragment's term. Otherwise the category
                // is loaded from the offset in pages of 10, with the price range and parameter
                // filters.
                if (activity.getItemId().equalsIgnoreCase("")) {
                    itemsFragment.startSearchItemsTask(itemsFragment.getTerm(),
                            sort, order, false);
                } else {
                    itemsFragment.startItemsTask(activity.getItemId(),
                            itemsFragment.getOffset(), String.valueOf(10),
                            sort, order, false, activity.getFilterPriceStart(), activity.getFilterPriceEnd(), activity.getParamFilters());
                }

                // A loading tile in column 0 gets weight 3 and fills the row alone. In column 1 it
                // gets 1.5, matching a normal tile beside it. Breaking afterwards means nothing
                // follows the loader.
                weight = 3.f - i * 1.5f;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = weight;

                rowLayout.addView(frame, lp);
                break;
            }
        }

        return convertView;
    }

    public boolean isRowItem(int pos) {
        // With nothing loaded, slot 0 counts as valid, so a first row can be drawn. Otherwise the
        // valid slots are 0 up to the loaded length plus one when more remain. For example, 10
        // loaded of 25 gives slots 0 to 10, where slot 10 is the loader.
        if (itms == null || (itms.length == 0 && pos == 0)) {
            return true;
        } else {
            // Like getCount, this checks the total in use: the merged one for a merged list.
            int notLoadedItems = (total > itms.length) ? 1 : 0;

            int count = itms.length + notLoadedItems;

            return pos >= 0 && pos < count;
        }
    }

    /**
     * Receives the item's index in the loaded array, found by id in the tile's click listener.
     */
    public abstract void openItem(int position, ItemsResponse.Item item);

    @Override
    public long getItemId(int position) {
        // Returns -1 for every position while nothing is loaded; otherwise the position doubles as
        // the id.
        if (itms == null || (itms.length == 0)) {
            return -1;
        } else {
            return position;
        }
    }

    /**
     * Builds a cart icon: white when pressed, otherwise tinted by multiplying with selectColor.
     * The pressed state is added before the empty catch-all because a StateListDrawable uses the
     * first matching state.
     */
    private StateListDrawable getBasketImage() {
        StateListDrawable d = new StateListDrawable();

        Drawable drawable = activity.getResources().getDrawable(R.drawable.cart);

        drawable.setColorFilter(new PorterDuffColorFilter(selectColor,
                PorterDuff.Mode.MULTIPLY));

        d.addState(new int[]{android.R.attr.state_pressed},
                activity.getResources().getDrawable(R.drawable.cart_white));
        d.addState(new int[] {}, drawable);

        return d;
    }

    /**
     * Text turns white while pressed and uses selectColor otherwise. The state order matters for
     * the same first-match reason.
     */
    private void setAlrafenTextStyle(TextView textView) {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},  // pressed
                new int[] {} // default
        };

        int[] colors = new int[] {
                Color.WHITE,
                selectColor
        };

        ColorStateList csl = new ColorStateList(states, colors);
        textView.setTextColor(csl);
    }

    /**
     * Holds the views of one freshly inflated tile; getView creates a new holder per tile.
     */
    private class ItemTileHolder {
        public RelativeLayout ll_item;
        public AlrafenImageView iv_wait_2;
        public TextView tv_title;
        public TextView tv_desc;
        public TextView tvPrice, tvDiscountPrice;
        public AlrafenImageView iv_good;
        public FrameLayout fl_item;
        public ImageView toBasketImageView;
        public RelativeLayout toBasketButton;
        public ImageView buttonBG;

        public ItemTileHolder(View v) {
            ll_item = (RelativeLayout) v
                    .findViewById(R.id.itemLinearLayout);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            tvPrice = (TextView) v.findViewById(R.id.tv_price);
            tvDiscountPrice = (TextView) v.findViewById(R.id.tvDiscountPrice);
            iv_good = (AlrafenImageView) v.findViewById(R.id.iv_good);
            iv_wait_2 = (AlrafenImageView) v.findViewById(R.id.iv_wait_2);
            fl_item = (FrameLayout) v.findViewById(R.id.fl_item);

            toBasketImageView = (ImageView) v.findViewById(R.id.imageView);
            toBasketButton = (RelativeLayout) v.findViewById(R.id.toBasketButton);
            buttonBG = (ImageView) v.findViewById(R.id.buttonBG);
        }

        /**
         * Returns the tile's layout weight: 1.5 for a bound item, or the tiles-per-row count when
         * the item is null and the tile is hidden.
         */
        public float setData(final ItemsResponse.Item g) {
            // Clears any wait state so the content is visible and the spinner stops.
            waitMode(false);
            float weight = 1.5f;

            if(g.isMerge()) {
                // A merged item hides its basket button unless the shop allows paying for merged
                // items.
                if (!activity.getShopResponse().isMergePayable()
                        ) {
                    toBasketButton.setVisibility(View.GONE);
                }
            }
            if (g == null) {
                ll_item.setVisibility(View.GONE);

                iv_good.setImageBitmap(null);
                weight = numberOfChildrenInRow;
            } else {
                ll_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the first loaded item with the same id, using its index. If the id
                        // is no longer in the array, the click does nothing.
                        for (int i = 0; i < itms.length; i++) {
                            if (itms[i].getId().equals(g.getId())) {
                                openItem(i, g);
                                break;
                            }
                        }
                    }
                });

                // Appends a pressed state showing the white cart to the tinted add-to-basket
                // drawable.
                StateListDrawable d = (StateListDrawable) DrawableUtils.getFilteredDrawable(R.drawable.item_add_to_basket_tile, selectColor, PorterDuff.Mode.MULTIPLY, activity);
                d.addState(new int[] {android.R.attr.state_pressed},
                        activity.getResources().getDrawable(R.drawable.cart_white));
                toBasketImageView.setImageDrawable(d);

                Drawable bg = DrawableUtils.getFilteredDrawable(R.drawable.item_2tile_button, selectColor, PorterDuff.Mode.MULTIPLY, activity);
                buttonBG.setImageDrawable(bg);

                tv_title.setText(g.getName());
                tv_title.setGravity(Gravity.CENTER);

                tvPrice.setVisibility(View.VISIBLE);
                // Outside base mode, the basket icon is hidden, and the price is hidden when it is
                // null, empty or "0".
                if(!activity.getShopResponse().isBaseMode()) {
                    toBasketImageView.setVisibility(View.GONE);
                    if (g.getPrice() == null || g.getPrice().isEmpty() || "0".equals(g.getPrice()))
                        tvPrice.setVisibility(View.GONE);
                }

                // Price text has three cases in priority order: the shop-wide "by request"
                // setting, loyalty products shown in points, and otherwise the formatted price
                // with an optional discount.
                if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
                    tvPrice.setText(activity.getString(R.string.by_request));
                } else if(g.getIs_loyalty_product() == 1){
                    tvPrice.setText(g.getPrice() + " " + activity.getString(R.string.points));
                } else {
                    tvPrice.setTextColor(selectColor);
                    tvPrice.setText(activity.getPriceString(g.getPrice()));
                    if (g.getDiscount_price() == null) {
                        // Clears every paint flag, removing any strike-through when there is no
                        // discount.
                        tvPrice.setPaintFlags(0);
                        tvDiscountPrice.setVisibility(View.GONE);
                    } else {
                        // With a discount, the regular price is struck through and the discount
                        // price is shown beside it.
                        tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        tvDiscountPrice.setText(activity.getPriceString(g.getDiscount_price()));
                        tvDiscountPrice.setVisibility(View.VISIBLE);
                    }
                }

                // Replaces the plain selectColor set above with the pressed/default colour list.
                setAlrafenTextStyle(tvPrice);

                // Only the first photo's small image is shown. A null URL leaves the view
                // untouched, and no photos gives a transparent image.
                if (g.getPhotos().length > 0) {
                    String thumbnailUrl = g.getPhotos()[0].getSmall_url();

                    if (thumbnailUrl != null) {
                        AlrafenModel.getInstance().displayImage(thumbnailUrl,
                                iv_good);
                    }
                } else {
                    iv_good.setImageResource(android.R.color.transparent);
                }

                toBasketButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Checks run in order: order not allowed, then loyalty product for an
                        // unregistered user, then the points limit. Only when all pass does the
                        // basket change.
                        if(g.getAllow_order() == 0){
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.attention);
                            builder.setMessage(R.string.item_dont_available);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.setCanceledOnTouchOutside(true);
                            alert.show();
                        }else
                        if(g.getIs_loyalty_product() == 1 && !pref.getRegUser())
                        {
                            show_RepeatDialog();
                        }else if(g.getIs_loyalty_product() == 1 && Integer.parseInt( activity.getBasketData().getTotalPoints()) + Integer.parseInt(g.getPrice()) > Integer.parseInt( activity.getShopResponse().getLoyalty().getLoyalty_max_items_summ())){
                            show_LimitPointsDialog(activity.getShopResponse().getLoyalty().getLoyalty_max_items_summ());

                        }else{
                            // An item already in the basket has its count raised by one; otherwise
                            // a new entry with count 1 is added. Both paths save the basket.
                            if(activity.getBasketData().exists(g.getId())){
                                final BasketData.GoodItem goodItem = activity.getBasketData().getGoodItemById(g.getId());

                                goodItem.setCount(goodItem.getCount() + 1);
                                activity.saveBasketToPreferences();

                            }else{

                                final BasketData.GoodItem goodItem = activity.getBasketData().new GoodItem(g.getId(), g, 1);

                                activity.getBasketData().getGoodItems().add(goodItem);

                                activity.saveBasketToPreferences();

                            }

                            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade);
                            // Flashes the blink icon in the action bar's custom view and hides it
                            // again when the fade ends.
                            final ImageView blinkImageView = (ImageView) activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_blink);

                            blinkImageView.startAnimation(anim);
                            blinkImageView.setVisibility(View.VISIBLE);

                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    blinkImageView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                            // Refreshes the action bar's basket count after the change.
                            activity.updateActionBarCounter();
                        }

                    }
                });
            }

            return weight;
        }

        /**
         * Switches between the content and the wait spinner, starting or stopping its animation to
         * match.
         */
        private void waitMode(boolean on) {
            ll_item.setVisibility(on ? View.GONE : View.VISIBLE);
            iv_wait_2.setVisibility(on ? View.VISIBLE : View.GONE);

            if (on) {
                iv_wait_2.startWaitAnimation(true);
            } else {
                iv_wait_2.stopWaitAnimation();
            }
        }
    }
    /**
     * Shown when an unregistered user tries to add a loyalty product; it uses the activity stored
     * in context.
     */
    public final void show_RepeatDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.Warn);
        builder.setMessage(R.string.error_login_points)
                .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();

                    }
                });




        builder.create().show();

    }
    /**
     * Message is the limit text, the limit value, then the points label, joined by spaces.
     */
    public final void show_LimitPointsDialog(String limit) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.Warn);
        builder.setMessage(context.getString(R.string.error_limit_points) + " " + limit + " " + context.getString(R.string.points_full))
                .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {


                            dialogInterface.dismiss();

                    }
                });




        builder.create().show();

    }

}
