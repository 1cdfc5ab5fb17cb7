/*
 * Checked exception for a failed database read or write; the two-argument form keeps the
 * underlying error as its cause.
 */
package com.sysazo.commons.database;

/**
 * データベースの読み書きに失敗したことを表す例外.
 */
public class DatabaseException extends Exception {

    public DatabaseException(final String message) {
        super(message);
    }

    public DatabaseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
