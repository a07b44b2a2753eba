/*
 * Feeds a RecyclerView with the bonus operation history and asks for more entries as the user
 * nears the end. A null entry in the item list stands for a loading row: getItemViewType maps it
 * to ITEM_LOADING, which inflates a progress layout. Other entries show a date, a comment and a
 * signed count. The scroll listener sets the loading flag when it fires onLoadMore, and nothing
 * fires again until setLoad or setLoaded clears the flag, so one of them must be called after each
 * page arrives.
 */
package ru.alrafen.autogeo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.HistoryBonus.HistoryBonusItem;
import ru.alrafen.autogeo.ui.customview.MyRecyclerView;

public class HistoryBonusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: ITEM_LOADING for null entries, ITEM_HISTORY for real items.
     */
    public final static int ITEM_LOADING = 0;
    public final static int ITEM_HISTORY = 1;

    private Context context;
    private List<HistoryBonusItem> items;

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    /**
     * How many items from the end more are requested: with 20 items, loading starts once position
     * 15 is the last visible one (20 <= 15 + 5).
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        public TextView tvDate;
        public TextView tvComment;
        public TextView tvCount;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvComment = (TextView) itemView.findViewById(R.id.tvComment);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
        }
    }

    /**
     * Extends the history holder so onBindViewHolder can cast every holder to RecyclerViewHolders;
     * its text fields are looked up in the loading layout.
     */
    public class ProgressViewHolder extends RecyclerViewHolders {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);

            progressBar = (ProgressBar) v.findViewById(R.id.pbLoading);
        }
    }

    /**
     * Paging works only with a LinearLayoutManager; with any other layout manager no scroll
     * listener is added, and this adapter never calls onLoadMore.
     */
    public HistoryBonusAdapter(Context context, List<HistoryBonusItem> itemList, MyRecyclerView recyclerView) {

        items = itemList;
        this.context = context;
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if(!loading && totalItemCount <= (lastVisibleItem + visibleThreshold))
                    {
                        if(onLoadMoreListener != null){
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, so a listener set
                        // later still waits for setLoad or setLoaded.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        if(viewType==ITEM_HISTORY){
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_bonus_item, parent, false);
            vh = new RecyclerViewHolders(layoutView);
        }else{
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolders rvh = (RecyclerViewHolders) holder;
        if(getItemViewType(position) == ITEM_HISTORY){
            HistoryBonusItem item = items.get(position);
            String dateStr = item.getDate();
            Date date = null;
            try {
                // The server sends dates as dd-MM-yyyy and they are shown as dd.MM.yyyy. If
                // parsing fails, the server's text is shown as it is.
                date = new SimpleDateFormat("dd-MM-yyyy").parse(dateStr);
                String newstring = new SimpleDateFormat("dd.MM.yyyy").format(date);
                rvh.tvDate.setText(newstring);
            } catch (ParseException e) {
                e.printStackTrace();
                rvh.tvDate.setText(dateStr);
            }

            // Falls back to the operation type when the item has no comment.
            if(item.getComment() != null){
                rvh.tvComment.setText(item.getComment());
            }else{
                rvh.tvComment.setText(item.getTypeOp());
            }

            // parseInt throws NumberFormatException on a count that is not a number. Positive
            // counts show in green with a plus sign, while zero and negative counts show in red as
            // sent: "15" becomes "+15" and "-3" stays "-3".
            if(Integer.parseInt(item.getCount()) > 0){
                rvh.tvCount.setTextColor(Color.GREEN);
                rvh.tvCount.setText("+"+item.getCount());
            }else{
                rvh.tvCount.setTextColor(Color.RED);
                rvh.tvCount.setText(item.getCount());
            }
        }else{
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row.
        return items.get(position) != null ? ITEM_HISTORY : ITEM_LOADING;
    }

    /**
     * событие загрузки следующего списка истории бонусных операций
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * задаём onLoadMoreListener
     * @param onLoadMoreListener {@link #onLoadMoreListener}
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * сбрасывает флаг загрузки данных
     */
    public void setLoad() {
        // Same effect as setLoaded: it lets the scroll listener request the next page again.
        loading = false;
    }

    /**
     * данные загружены
     */
    public void setLoaded() {
        loading = false;
    }
}
