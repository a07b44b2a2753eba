package ru.alrafen.autogeo.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <code><pre>
 * CLASS:
 *  Вспомогательные методы каталога.
 *
 * RESPONSIBILITIES:
 *  Чтение и запись файлов в папке приложения, сообщения пользователю, тексты дат.
 * </pre></code>
 */
public class AlrafenUtils {

    /** The text of the file in the app's files dir, "" when it is missing or unreadable. */
    public static String readFromFile(String fileName, Context context) {
        return ru.ellenia.in.other.AlrafenUtils.readTextFile(new File(context.getFilesDir(), fileName).getPath());
    }

    /** Writes data over the file in the app's files dir. */
    public static void writeToFile(String data, String fileName, Context context) {
        ru.ellenia.in.other.AlrafenUtils.writeTextFile(new File(context.getFilesDir(), fileName).getPath(), data);
    }

    /** Shows message as a short toast. */
    public static void showToastMsg(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Date of an order field, for example 31.12.2024. */
    public static final String ShortDateFormat = "dd.MM.yyyy";
    /** Time of an order field, 24-hour, for example 09:05. */
    public static final String ShortTimeFormat = "HH:mm";

    /** Shows message in a dialog titled titleRes whose OK button calls listener. */
    public static void showMessage(Context context, String message, int titleRes, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .create()
                .show();
    }

    public static String createDateString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }
}
