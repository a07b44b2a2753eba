/*
 * Delivers the loaded cities to the ScopesActivity given as the context; failures are handled by
 * CommonResultReceiver.
 */
package ru.ellenia.in.net.scopes;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.autogeo.net.NetConstants;
import ru.ellenia.in.ui.ScopesActivity;

/**
 * The context must be a ScopesActivity, which gets the loaded cities.
 */
public class ScopesReceiver<T extends ScopesResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final ScopesActivity activity;

    public ScopesReceiver(@NotNull Context context) {
        super(context);
        // The cast runs in the constructor, so any other kind of Context fails there with
        // ClassCastException rather than later on delivery.
        activity = (ScopesActivity) context;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("delivery", "onSuccess (ScopesReceiver)");
        // Hands the activity the whole parsed result, which is some ScopesResponse subtype.
        activity.setScopesResponse(result);
    }
}
