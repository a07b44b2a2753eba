package ru.ellenia.in.other;

import com.lid.android.commons.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * <code><pre>
 * CLASS:
 *  Вспомогательные методы магазина.
 *
 * RESPONSIBILITIES:
 *  Запись и чтение текстовых файлов (кэш данных магазина).
 * </pre></code>
 */
public class AlrafenUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Writes text to the file at path, replacing what it held. */
    public static void writeTextFile(String path, String text) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(text.getBytes(UTF8));
        } catch (IOException e) {
            AppLog.e("delivery", e.getMessage());
        } finally {
            close(out);
        }
    }

    /** The text of the file at path, or "" when it is missing or unreadable. */
    public static String readTextFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, UTF8);
        } catch (IOException e) {
            AppLog.e("delivery", e.getMessage());
            return "";
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
