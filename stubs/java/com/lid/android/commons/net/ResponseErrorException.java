// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.net;

/**
 * The server reply could not be read, or it says that the request failed: then the message is
 * the server's. Unchecked, so that it passes the connections' throws clauses to the task, whose
 * catch (Exception) reports it; it is no {@link NetworkException}.
 */
public class ResponseErrorException extends RuntimeException {

    public ResponseErrorException(String message) {
        super(message);
    }

    public ResponseErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
