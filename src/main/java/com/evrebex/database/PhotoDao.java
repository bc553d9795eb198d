/*
 * Stores and reads photo records (id, description, image path) keyed by a detection id, in the
 * Photo table of excavator.db under the app folder on external storage. open must be called before
 * any other method, because it builds the helper and assigns db; close then releases the helper's
 * handle.
 */
package com.evrebex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.evrebex.model.utils.PhotoData;

import java.util.ArrayList;

/**
 * PhotoDataDao
 * 
 * 本地数据源
 */
public class PhotoDao {

    PhotoDatabaseHelper dbHelper = null;

    Context context = null;

    SQLiteDatabase db = null;

    String storagePath;
    String appDir;

    /**
     * Passed to the helper as the schema version; raising it makes the next open run onUpgrade.
     */
    private static int version = 2;

    public PhotoDao() {

    }

    public PhotoDao(Context ctx) {
        context = ctx;

        storagePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // Only this constructor sets appDir, so after the no-argument constructor, open passes a
        // null directory.
        appDir = storagePath + "/EvreBex/";
    }

    //插入新的数据
    public long insertPhoto(String pmguid, String did, PhotoData pData) {
        ContentValues values = new ContentValues();
        values.put("PMguid", pmguid);
        values.put("DId", did);
        values.put("PId", pData.getID());
        values.put("PDesc", pData.getPClassDesc());
        values.put("PPath", pData.getImagePath());

        // Returns the new row id, or -1 if the insert fails, for example when pmguid duplicates an
        // existing primary key.
        return db.insert("Photo", null, values);
    }

    //查询该检测对应的照片
    public ArrayList<PhotoData> queryPhotos(String did) {
        ArrayList<PhotoData> list = new ArrayList<PhotoData>();

        // Matches on DId only and returns an empty list when no rows match; the cursor is closed
        // before returning.
        Cursor c = db.rawQuery("select * from Photo where DId=?",
                new String[]{String.valueOf(did)});
        while (c.moveToNext()) {
            PhotoData photoData = new PhotoData(c.getString(c.getColumnIndex
                    ("PId")), c.getString(c.getColumnIndex("PDesc")), c.getString
                    (c.getColumnIndex("PPath")));

            list.add(photoData);
        }
        c.close();
        return list;
    }

    //关闭数据库
    public void close() {
        dbHelper.close();
    }

    //删除该检测对应的指定照片
    public void deletePhoto(String did, String pid) {
        String sql="delete from Photo where DId=? and PId=?";
        db.execSQL(sql, new Object[]{String.valueOf(did), String.valueOf(pid)});
    }

    //打开数据库
    public void open() {
        dbHelper = new PhotoDatabaseHelper(context,
                appDir, "excavator.db", null, version);


        db = dbHelper.getWritableDatabase();
    }

    //清空所有照片
    public void deleteAll() {
        // Removes the rows of every detection, not just one.
        db.execSQL("delete from Photo");
    }
}
