/*
 * Handles the result of a store-text request for a QuestionActivity. On success it shows a dialog
 * with the response's success text, and OK dismisses it and finishes the activity. On failure it
 * logs and leaves the rest to CommonResultReceiver.
 */
package ru.ellenia.in.net.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.QuestionActivity;
import ru.alrafen.autogeo.net.NetConstants;

public class StoreReceiver<T extends StoreResponse> extends CommonResultReceiver<T> implements NetConstants {

	private final QuestionActivity activity;

	public StoreReceiver(@NotNull Context context) {
		super(context);
		// The context must be a QuestionActivity, or the cast throws ClassCastException during
		// construction.
		activity = (QuestionActivity) context;
	}

	@Override
	public void onSuccess(T result) {
		AppLog.d("delivery", "onSuccess (StoreReceiver)");
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		// The title is blank, so the dialog shows only the success text.
		b.setTitle("");
		b.setMessage(result.getSuccess());
		b.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				activity.finish();
			}
		});
		b.create().show();
	}

	@Override
	public void onFailure(String message) {
		AppLog.d("delivery", "onFailure (StoreReceiver)");
		super.onFailure(message);
	}
}
