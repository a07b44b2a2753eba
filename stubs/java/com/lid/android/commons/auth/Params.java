// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.auth;

/**
 * Marker type for the arguments of a {@link com.lid.android.commons.async.LoadingTask}.
 */
public interface Params {
}
