package com.brilelia.client.sql;

/**
 * Column types that SQLiteTable.addColumn accepts; the name is used as the SQL type.
 */
public class Column {

    public enum DataType {
        TEXT, INTEGER
    }
}
