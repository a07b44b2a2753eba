// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.auth;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, kept in the order they were first set.
 */
public class DefaultParams implements Params {

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void set(String key, String value) {
        values.put(key, value);
    }

    public Map<String, String> getValues() {
        return values;
    }
}
