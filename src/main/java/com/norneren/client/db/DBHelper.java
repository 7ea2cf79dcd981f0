/*
 * Manages the lemi.db SQLite file at version 5. `initDB` seeds it by copying a bundled raw
 * resource into the app's database path when no file is there yet. The `SQLiteOpenHelper`
 * callbacks add tables when the framework creates or upgrades the database. `onCreate` makes only
 * the info and city tables. The rooms, message and messages tables come from `onUpgrade`, whose IF
 * NOT EXISTS statements leave tables that already exist unchanged. When `initDB` has copied the
 * file in before the helper first opens it, the version stored in that file decides whether
 * `onCreate` or `onUpgrade` runs.
 */
package com.norneren.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "lemi.db";

	/**
	 * Raising this makes `SQLiteOpenHelper` call `onUpgrade` on any database stored with a lower
	 * version.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * Size of the copy buffer in bytes; each read fills at most this much.
	 */
	private static final int BUFFER_SIZE = 400000;
	public static final String PACKAGE_NAME = "com.torverel.mxopen.client";
	/**
	 * On a device whose data directory is /data, this gives /data/data/com.torverel.mxopen.client.
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS info(_id VARCHAR PRIMARY KEY )");
		db.execSQL("CREATE TABLE IF NOT EXISTS city(_id VARCHAR PRIMARY KEY,pid varchar,fname varchar )");
		db.execSQL("CREATE index IF NOT EXISTS icity on city (_id,pid)");		
		LogUtil.d("lemi", "db oncreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// There is no branch on `oldVersion`, so every upgrade, from any old version, runs the
		// same statements.
		db.execSQL("CREATE TABLE IF NOT EXISTS rooms(_id INTEGER PRIMARY KEY autoincrement,roomid varchar,name varchar,desc varchar)");
		db.execSQL("CREATE index IF NOT EXISTS iroom on rooms (_id,roomid)");

		db.execSQL("CREATE TABLE IF NOT EXISTS message(_id INTEGER PRIMARY KEY autoincrement, jid varchar, name varchar,text varchar, inout INTEGER, type INTEGER, path varchar, more varchar, date varchar, roomid varchar, messageId varchar)");
		db.execSQL("CREATE index IF NOT EXISTS imessage on message (_id,jid)");

		db.execSQL("CREATE TABLE IF NOT EXISTS messages(_id INTEGER PRIMARY KEY autoincrement, msgid varchar, mtype varchar,roomid varchar, fid varchar, ftype varchar, fnick varchar, body varchar, mime varchar, mtime varchar, ex1 varchar, ex2 varchar)");
		db.execSQL("CREATE index IF NOT EXISTS imessages on messages (_id,msgid,roomid,mtime)");
	}
	
	/**
	 * `mkdir` creates only the last directory. If its parent is missing it returns false without
	 * throwing, so that failure first shows when the copy opens the file.
	 */
	private static void initPath(String path) {
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdir();
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "create db path", ex);
		}
	}
	
	public static void initDB(Context context) {
		LogUtil.d("lemi", "dbpath=" + DB_PATH);
		// The file goes to the context's own database path; `DB_PATH` is only logged.
		String databaseFilename = context.getDatabasePath(DATABASE_NAME).getPath();
		initPath(new File(databaseFilename).getParent());

		try {
			File dbf = new File(databaseFilename);
			// The copy happens only when no file exists, so an existing database is never
			// overwritten.
			if (!dbf.exists()) {
				InputStream is = context.getResources().openRawResource(
						R.raw.lemi);
				FileOutputStream fos = new FileOutputStream(databaseFilename);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count;
				// `read` returns -1 at end of stream; the > 0 test also stops the loop on a read
				// of 0 bytes.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				LogUtil.d("lemi", "init db succ");
			}
		} catch (FileNotFoundException e) {
			// `FileOutputStream` throws this when the target directory is missing. No file has
			// been created in that case, so nothing needs deleting.
			LogUtil.d("Database", "File not found");
			LogUtil.d("mx", e);
		} catch (IOException e) {
			LogUtil.d("Database", "IO exception");
			LogUtil.d("mx", e);
			// a part copy is no database: the next start copies it again
			new File(databaseFilename).delete();
		}
		LogUtil.d("lemi", "db inited");
	}
}
