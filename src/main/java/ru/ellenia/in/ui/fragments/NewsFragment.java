/*
 * Shows a shop's news. newInstance stores the shop sid, an optional news id and the progress flag
 * in the fragment's arguments, and onCreate starts a NewsTask with them and a NewsReceiver given
 * this fragment. The response can come before or after the view exists, so both setNewsResponse
 * and onViewCreated call updateViews. updateViews draws only once a view and a news list are both
 * present.
 */
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lid.android.commons.auth.Params;

import ru.alrafen.autogeo.R;
import ru.ellenia.in.net.news.NewsReceiver;
import ru.ellenia.in.net.news.NewsResponse;
import ru.ellenia.in.net.news.NewsTask;

/**
 * <code><pre>
 * CLASS:
 *  Фрагмент новостей магазина (вкладка 2).
 *
 * RESPONSIBILITIES:
 *  Загружает и показывает одну новость по её id или, без id, все новости магазина.
 * </pre></code>
 */
public class NewsFragment extends BaseFragment {

    /**
     * Argument keys, written by newInstance and read back in onCreate.
     */
    private static final String SID = "SID";
    private static final String NEWS_ID = "NEWS_ID";
    private static final String SHOW_LOADING = "SHOW_LOADING";

    /**
     * The last response; null until setNewsResponse runs. It is kept so that onViewCreated can
     * draw it again when the view is recreated.
     */
    private NewsResponse newsResponse;

    /** The news of the shop sid: only newsId when it is given; showLoading shows the progress. */
    public static NewsFragment newInstance(String sid, String newsId, boolean showLoading) {
        Bundle args = new Bundle();
        args.putString(SID, sid);
        args.putString(NEWS_ID, newsId);
        args.putBoolean(SHOW_LOADING, showLoading);
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The load starts in onCreate rather than with the view, so recreating only the view does
        // not start it again. A false SHOW_LOADING passes 0 as the message id.
        new NewsTask(getActivity(), new NewsReceiver(getActivity(), this),
                args.getBoolean(SHOW_LOADING) ? R.string.loading : 0,
                args.getString(SID), args.getString(NEWS_ID)).execute(new Params[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateViews();
    }

    public void setNewsResponse(NewsResponse newsResponse) {
        this.newsResponse = newsResponse;
        updateViews();
    }

    private void updateViews() {
        View view = getView();
        if (view == null || newsResponse == null || newsResponse.getNews() == null) {
            return;
        }
        LinearLayout list = (LinearLayout) view.findViewById(R.id.newsLinearLayout);
        // Clears the earlier rows so that a second response or a recreated view does not show the
        // news twice.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (NewsResponse.News news : newsResponse.getNews()) {
            View item = inflater.inflate(R.layout.news_item, list, false);
            ((TextView) item.findViewById(R.id.newsTitleTextView)).setText(news.getTitle());
            ((TextView) item.findViewById(R.id.newsDateTextView)).setText(news.getDate());
            ((TextView) item.findViewById(R.id.newsTextView)).setText(news.getText());
            list.addView(item);
        }
    }
}
