package ru.ellenia.in.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;

/**
 * <code><pre>
 * CLASS:
 *  Базовая активность магазина.
 *
 * RESPONSIBILITIES:
 *  Даёт путь к JSON-файлам кэша в каталоге файлов приложения.
 * </pre></code>
 */
public class CommonActivity extends SherlockFragmentActivity {

    /** The full path of fileName in the app's files directory. */
    public String getFullJSONPath(String fileName) {
        return new File(getFilesDir(), fileName).getAbsolutePath();
    }
}
