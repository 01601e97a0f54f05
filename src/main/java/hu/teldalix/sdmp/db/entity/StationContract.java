/*
 * Defines the SQLite schema for a single station table. SQL_CREATE_TABLE and SQL_DELETE_TABLE are
 * built from the column-name constants in StationEntry, so renaming a column there changes both
 * statements and every query that uses the constant.
 */
package hu.teldalix.sdmp.db.entity;

import android.provider.BaseColumns;

public final class StationContract {
    // To prevent someone from accidentally instantiating the contract class,
    // give it a private constructor.
    private StationContract() {}
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * _ID comes from BaseColumns and is declared INTEGER PRIMARY KEY, which makes it SQLite's
     * rowid alias. The last column has no COMMA_SEP before the closing parenthesis.
     */
    public static final String SQL_CREATE_TABLE =
        "CREATE TABLE " + StationEntry.TABLE_NAME + " (" +
        StationEntry._ID + " INTEGER PRIMARY KEY," +
        StationEntry.COLUMN_NAME_TITLE                 + TEXT_TYPE + COMMA_SEP +
        StationEntry.COLUMN_NAME_URL                + TEXT_TYPE + COMMA_SEP +
        StationEntry.COLUMN_NAME_LANG                + TEXT_TYPE +
        " )";
    public static final String SQL_DELETE_TABLE =
        "DROP TABLE IF EXISTS " + StationEntry.TABLE_NAME;
    /* Inner class that defines the table contents */
    public static class StationEntry implements BaseColumns {
        public static final String TABLE_NAME = "station";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_LANG = "lang";
    }
}
