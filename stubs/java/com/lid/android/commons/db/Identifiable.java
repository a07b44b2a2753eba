// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.db;

/**
 * An object stored in the database under an id.
 */
public interface Identifiable {

    Object getId();

    void setId(Object id);
}
