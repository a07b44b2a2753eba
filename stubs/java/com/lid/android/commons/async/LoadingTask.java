// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lid.android.commons.auth.Params;

import java.lang.ref.WeakReference;

/**
 * Background task that optionally shows a progress dialog and hands its result to a
 * {@link CommonResultReceiver}: null goes to onFailure with the task's error message, any other
 * result to onSuccess, even one marked with an error (a server's error reply already failed in
 * {@link com.lid.android.commons.net.ServerConnection} and reached the task as an exception).
 */
public abstract class LoadingTask<T> extends AsyncTask<Params, Void, T> {

    private final WeakReference<Context> context;
    private final CommonResultReceiver receiver;
    private final int messageId;
    private ProgressDialog dialog;
    private String errorMsg;

    public LoadingTask(WeakReference<Context> context, CommonResultReceiver receiver, int messageId) {
        this.context = context;
        this.receiver = receiver;
        this.messageId = messageId;
    }

    protected Context getContext() {
        return context != null ? context.get() : null;
    }

    protected void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    protected String getErrorMsg() {
        return errorMsg;
    }

    @Override
    protected void onPreExecute() {
        Context ctx = getContext();
        if (messageId != 0 && ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            dialog = new ProgressDialog(ctx);
            dialog.setMessage(ctx.getString(messageId));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(T result) {
        dismissDialog();
        if (receiver == null) {
            return;
        }
        if (result == null) {
            receiver.onFailure(errorMsg);
        } else {
            receiver.onSuccess(result);
        }
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The window was already detached (the activity went away).
            }
            dialog = null;
        }
    }
}
