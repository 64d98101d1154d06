/*
 * Defines the Purchasable table, which holds an id, price, purchase date and SKU per item, along
 * with a projection array and the create statement. onCreate creates the table. onUpgrade drops it
 * and rebuilds it empty, so stored purchase dates do not survive a version change.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PurchasableTable {

    // Database table
    public static final String TABLE_PURCHASABLE = "Purchasable";

    // Table columns
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PURCHASABLE_ID = "purchasable_id";
    public static final String COLUMN_PURCHASABLE_PRICE = "purchasable_price";
    /**
     * Its value is "purchasable_date", which differs from the constant's name, so hand-written SQL
     * must use that string.
     */
    public static final String COLUMN_PURCHASE_DATE = "purchasable_date";
    public static final String COLUMN_PURCHASABLE_SKU = "purchasable_sku";
    /**
     * Matches the create statement's order, with purchasable_price at index 2 and purchasable_sku
     * at index 4.
     */
    public static final String[] TABLE_PURCHASABLE_COLUMNS =
            new String[]{COLUMN_ID,
                    COLUMN_PURCHASABLE_ID,
                    COLUMN_PURCHASABLE_PRICE,
                    COLUMN_PURCHASE_DATE,
                    COLUMN_PURCHASABLE_SKU
            };

    // Table base creation SQL statement
    public static final String DATABASE_CREATE = "create table "
            + TABLE_PURCHASABLE
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_PURCHASABLE_ID + " text not null, "
            + COLUMN_PURCHASABLE_PRICE + " text not null,"
            + COLUMN_PURCHASE_DATE + " text not null,"
            + COLUMN_PURCHASABLE_SKU + " text not null"
            + ");";

    /**
     * Errors if Purchasable already exists, since there is no IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * The versions reach only the log message. Every upgrade drops all rows.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(PurchasableTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PURCHASABLE);
        onCreate(database);
    }
}
