package com.ralvavan.dp.reader.engine.search;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class SqlScripts {

    /** Executes specified asset as set of SQL statements in transaction. */
    public static int executeAsset(Context context, SQLiteDatabase db, String name) throws IOException {
        return executeAsset(context, db, name, true);
    }

    /** Executes specified asset as set of SQL statements. */
    public static int executeAsset(Context context, SQLiteDatabase db, String name,
                                   boolean inTransaction) throws IOException {
        byte[] contents = readAsset(context, name);
        String script = new String(contents, "UTF-8");
        // Statements split on ";" plus optional whitespace plus two line-break characters, i.e. a
        // blank line. "A;\n\nB;\n" gives "A" and "B;\n"; a single newline does not split.
        String[] statements = script.split(";(\\s)*[\n\r][\n\r]");
        return inTransaction
                ? executeInTransaction(db, statements)
                : executeStatements(db, statements);
    }

    /** Executes set of statements in transaction. */
    public static int executeInTransaction(SQLiteDatabase db, String[] statements) {
        // Any failing statement throws before setTransactionSuccessful, so the whole script rolls
        // back.
        db.beginTransaction();
        try {
            int n = executeStatements(db, statements);
            db.setTransactionSuccessful();
            return n;
        } finally {
            db.endTransaction();
        }
    }

    /** Executes set of statements. */
    public static int executeStatements(SQLiteDatabase db, String[] statements) {
        int n = 0;
        for (String stmt : statements) {
            stmt = stmt.trim();
            // Blank chunks, such as trailing whitespace, are skipped and not counted.
            if (stmt.length() > 0) {
                db.execSQL(stmt);
                n++;
            }
        }
        return n;
    }

    /** Copies all bytes from input stream to output stream. */
    public static int copy(InputStream in, OutputStream out) throws IOException {
        // The int total wraps past Integer.MAX_VALUE bytes.
        byte[] buf = new byte[4096];
        int n = 0;
        int t;
        while ((t = in.read(buf)) != -1) {
            out.write(buf, 0, t);
            n += t;
        }
        return n;
    }
    
    /** Reads stream contents into byte array. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /** Reads asset contents into byte array. */
    public static byte[] readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }  
}
