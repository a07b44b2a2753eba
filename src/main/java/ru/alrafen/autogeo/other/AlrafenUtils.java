package ru.alrafen.autogeo.other;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code><pre>
 * CLASS:
 *  Вспомогательные методы каталога.
 *
 * RESPONSIBILITIES:
 *  Чтение и запись файлов в папке приложения, сообщения пользователю.
 * </pre></code>
 */
public class AlrafenUtils {

    /** The text of the file in the app's files dir, "" when it is missing or unreadable. */
    public static String readFromFile(String fileName, Context context) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return "";
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes data over the file in the app's files dir. */
    public static void writeToFile(String data, String fileName, Context context) {
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Shows message as a short toast. */
    public static void showToastMsg(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
