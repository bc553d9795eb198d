/*
 * Supplies the Photo table schema to DatabaseOpenHelper, creating it on first open and re-running
 * the same statement on any version change.
 */
package com.evrebex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 帮助构建数据库
 */
public class PhotoDatabaseHelper extends DatabaseOpenHelper{

	/**
	 * "if not exists" makes the statement harmless when the table is already there, which is what
	 * lets onUpgrade reuse it.
	 */
	String[] createSql = {
            "Create table if not exists "
                    + "Photo("
                    + "PMguid varchar(36) primary key,"
                    + "DId varchar(36),"
                    + "PId varchar(50),"
                    + "PDesc varchar(50),"
                    + "PPath varchar(200))",
    };

	public PhotoDatabaseHelper(Context context,
                               String directory, String fileName,
                               SQLiteDatabase.CursorFactory factory, int version) {
		super(context, directory, fileName, factory, version);


	}

	// 执行createSql语句
	private void executeStatements(SQLiteDatabase db, String[] statements) {
		for (int i = 0; i < statements.length; i++) {
			db.execSQL(statements[i]);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		executeStatements(db, createSql);
	}

	//当前版本发生变化，执行onUpgrade方法
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only adds the table if it is missing; an existing Photo table keeps its
		// columns and rows unchanged.
		executeStatements(db, createSql);
	}

}
