// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.net;

/**
 * The server answered 304: the data has not changed since the last request.
 */
public class NotModifiedException extends Exception {

    private final int statusCode;

    public NotModifiedException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
