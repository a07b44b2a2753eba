/*
 * Stores, removes and reads back shop records in the history table of the app database, keyed by
 * sid. insertObject writes six columns, and on a constraint conflict the existing row is replaced;
 * deleteObject and getSingleRecord match rows by sid. getSingleRecord reads the columns by
 * position, so COLUMNS and the indexes it uses must stay in step.
 */
package ru.alrafen.autogeo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lid.android.commons.db.AppDatabase;

import ru.alrafen.autogeo.net.popular.Catalog;

/**
 * <code><pre>
 * CLASS:
 *  Доступ к таблице history базы приложения (AppDatabase).
 *
 * RESPONSIBILITIES:
 *  Хранит записи просмотренных магазинов по sid.
 * </pre></code>
 */
public class HistoryDBFacade {

    private static final String TABLE = "history";
    /**
     * This order fixes the cursor indexes 0 to 5 that getSingleRecord reads; reordering it changes
     * which field gets which value.
     */
    private static final String[] COLUMNS = {"sid", "shop_id", "company_name", "company_url",
            "logotype_thumbnail", "logotype_url"};

    /**
     * The handle is taken once, when the facade is built, and every call on this instance uses it.
     */
    private final SQLiteDatabase db = AppDatabase.getDatabase();

    public void insertObject(Catalog catalog) {
        ContentValues values = new ContentValues();
        values.put("sid", catalog.getSid());
        values.put("shop_id", catalog.getShop_id());
        values.put("company_name", catalog.getCompany_name());
        values.put("company_url", catalog.getCompany_url());
        values.put("logotype_thumbnail", catalog.getLogotype_thumbnail());
        values.put("logotype_url", catalog.getLogotype_url());
        // With CONFLICT_REPLACE, a row that clashes on a unique or primary key column is deleted
        // before the new one goes in, so a repeat insert updates the row instead of failing.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteObject(Catalog catalog) {
        db.delete(TABLE, "sid = ?", new String[]{catalog.getSid()});
    }

    /** The record of the sid, or null when there is none. */
    public Catalog getSingleRecord(String sid) {
        Cursor cursor = db.query(TABLE, COLUMNS, "sid = ?", new String[]{sid}, null, null, null);
        try {
            // moveToFirst is false when no row has this sid; if several rows match, only the first
            // is read.
            if (!cursor.moveToFirst()) {
                return null;
            }
            Catalog catalog = new Catalog();
            catalog.setSid(cursor.getString(0));
            catalog.setShop_id(cursor.getInt(1));
            catalog.setCompany_name(cursor.getString(2));
            catalog.setCompany_url(cursor.getString(3));
            catalog.setLogotype_thumbnail(cursor.getString(4));
            catalog.setLogotype_url(cursor.getString(5));
            return catalog;
        } finally {
            cursor.close();
        }
    }
}
