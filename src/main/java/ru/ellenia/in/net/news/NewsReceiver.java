package ru.ellenia.in.net.news;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.autogeo.net.NetConstants;
import ru.ellenia.in.ui.fragments.NewsFragment;

/**
 * Hands the loaded news to the news fragment; a failure is shown by the base receiver.
 */
public class NewsReceiver<T extends NewsResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final NewsFragment fragment;

    public NewsReceiver(@NotNull Context context, NewsFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("delivery", "onSuccess (NewsReceiver)");
        fragment.setNewsResponse(result);
    }
}
