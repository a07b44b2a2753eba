// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.db;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the SQL statements of a database scheme from a raw resource. Lines starting with "--"
 * are comments; statements end with ';'.
 */
public class RawResourceSchemeLoader {

    private final int rawResId;

    public RawResourceSchemeLoader(int rawResId) {
        this.rawResId = rawResId;
    }

    public List<String> loadStatements(Context context) {
        StringBuilder sql = new StringBuilder();
        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().startsWith("--")) {
                    continue;
                }
                sql.append(line).append('\n');
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the database scheme", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }

        List<String> statements = new ArrayList<String>();
        for (String statement : sql.toString().split(";")) {
            String trimmed = statement.trim();
            if (trimmed.length() > 0) {
                statements.add(trimmed);
            }
        }
        return statements;
    }
}
