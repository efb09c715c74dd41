package com.brilelia.client.sql;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Describes a table by its columns. Every table starts with an _id INTEGER PRIMARY KEY
 * AUTOINCREMENT column, which CursorAdapters and the "_id ASC" loaders rely on.
 */
public class SQLiteTable {

    private String mTableName;
    private StringBuilder mColumns = new StringBuilder(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT");

    public SQLiteTable(String tableName) {
        mTableName = tableName;
    }

    public SQLiteTable addColumn(String columnName, Column.DataType dataType) {
        mColumns.append(", ").append(columnName).append(' ').append(dataType.name());
        return this;
    }

    public String getTableName() {
        return mTableName;
    }

    public void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + mTableName + " (" + mColumns + ")");
    }
}
