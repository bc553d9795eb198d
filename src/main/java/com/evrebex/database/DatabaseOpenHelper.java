/*
 * Opens or creates a SQLite database file in a directory chosen by the caller and keeps one cached
 * writable handle. When the stored schema version differs from the requested one, it runs the
 * subclass's onCreate or onUpgrade. Subclasses supply the schema, and callers use
 * getWritableDatabase and then close, both synchronized on the helper.
 */
package com.evrebex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

/**
 * 帮助打开或者创建数据库
 */
public abstract class DatabaseOpenHelper {
	private static final String TAG = DatabaseOpenHelper.class.getSimpleName();

	private final Context context;//上下文
	private final String directory;//文件路径目录
	private final String fileName;//文件名
	private final SQLiteDatabase.CursorFactory factory;//打开数据库使用的游标工厂
	private final int version;//版本号

	private SQLiteDatabase database = null;
	/**
	 * True only while getWritableDatabase is building a handle; it blocks re-entry from the
	 * callbacks and blocks close during that time.
	 */
	private boolean initializing = false;

	public DatabaseOpenHelper(Context context, String directory,
							  String fileName, SQLiteDatabase.CursorFactory factory, int version) {
		if (version < 1) {
			throw new IllegalArgumentException("Version must be >= 1, was "
					+ version);
		}

		this.context = context;
		this.directory = directory;
		this.fileName = fileName;
		this.factory = factory;
		this.version = version;
	}

	//创建或获取可写的数据库实例
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			return database;
		}

		if (initializing) {
			throw new IllegalStateException(
					"getWritableDatabase called recursively");
		}

		boolean success = false;
		SQLiteDatabase db = null;
		try {
			initializing = true;
			// A null fileName gives a temporary in-memory database instead of a file.
			if (fileName == null) {
				//创建数据库
				db = SQLiteDatabase.create(null);
			} else {
				db = SQLiteDatabase.openOrCreateDatabase( //打开或创建数据库
						getDatabaseFile(directory, fileName).getPath(), factory);
			}
			// A new file reports 0 and runs onCreate, while a file at version 1 opened with
			// version 2 runs onUpgrade(db, 1, 2). The version is set inside the transaction, so if
			// a callback throws, the schema changes and the version roll back together.
			int oldVersion = db.getVersion();
			if (oldVersion != version) {
				db.beginTransaction();  //开始事务
				try {
					if (oldVersion == 0) {//当前版本等于0的时候
						onCreate(db); //创建SQLite数据库
					} else {
						onUpgrade(db, oldVersion, version);//升级SQLite数据库
					}
					db.setVersion(version);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction(); //结束事务
				}
			}
			onOpen(db);
			success = true;
		} finally {
			initializing = false;
			if (success) {
				// Only a fully set-up handle replaces the cached one, and the old handle is closed
				// first; a failed attempt closes its own handle and keeps the previous one.
				if (database != null) {
					try {
						database.close();
					} catch (Exception e) {
					}
				}
				database = db;
			} else {
				if (db != null) {
					db.close();
				}
			}
		}
		return database;
	}

    /**
     * 判断database是否存在，不存在则新建
     * @param directory 文件夹
     * @param filename 数据库文件名
     * @return 数据库文件
     */
	public File getDatabaseFile(String directory, String filename) {
		// A null directory is treated as the empty path; missing directories and the file are
		// created, and an IOException is only printed.
		if (directory == null) {
			directory = "";
		}
		File dir = new File(directory);
		File databaseFile = new File(dir.getPath(), filename);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!databaseFile.exists()) {
			try {
				databaseFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return databaseFile;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);

	public void onOpen(SQLiteDatabase db) {
	}

	public synchronized void close() {
		if (initializing)
			throw new IllegalStateException("Closed during initialization");
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
	}
}
