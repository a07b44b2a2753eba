package ru.ellenia.in.net.metrics;

import android.os.AsyncTask;

/**
 * A background report of basket use to an analytics service. Analytics is not rebuilt, so
 * nothing makes one; the basket screen only cancels one it might hold.
 */
public abstract class BasketMetricsTask extends AsyncTask<Void, Void, Void> {
}
