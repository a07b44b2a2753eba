// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.async;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lid.android.commons.log.AppLog;

/**
 * Receives the result of a {@link LoadingTask} on the main thread.
 */
public abstract class CommonResultReceiver<T> {

    private static final String TAG = "CommonResultReceiver";

    private final Context context;

    public CommonResultReceiver(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public abstract void onSuccess(T result);

    /**
     * Logs the message and shows it as a long toast while the context can still show one.
     */
    public void onFailure(String message) {
        AppLog.e(TAG, "onFailure: " + message);
        if (TextUtils.isEmpty(message) || context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
