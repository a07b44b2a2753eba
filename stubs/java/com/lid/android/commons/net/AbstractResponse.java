// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.net;

/**
 * A server reply that tells whether the request succeeded.
 */
public interface AbstractResponse {

    boolean isSuccess();

    String getErrorMessage();
}
