/*
 * Wraps one writable connection to lemi.db, opened in the constructor, for three groups of data:
 * info ids, city rows (id, pid, fname), and chat messages. Messages live in two tables with
 * different columns. The message table is written by `storeMessage` and checked by
 * `isExistsMessage`. The messages table is written by `saveMessage`, edited by `modefyOneMessage`,
 * checked by `hasMessage` and read back by `queryMessages`. The constructor runs `init`, which
 * creates rooms, message and messages if they are absent, whichever helper callback ran. Every
 * method uses the same `db` field, so calls after `closeDB` fail.
 */
package com.norneren.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norneren.client.service.City;
import com.norneren.client.service.MessageBean;
import com.norneren.client.service.MessageInfo;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;

public class DBManager {

	private DBHelper helper;

	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);

		db = helper.getWritableDatabase();
		init();
	}

	public void add(String id) {
		db.beginTransaction();
		try {
			// The INSERT has no OR clause. An id already present violates the primary key, so
			// `execSQL` throws and `endTransaction` rolls back.
			db.execSQL("INSERT INTO info VALUES(?)", new Object[] { id });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void clear() {
		db.delete("student", null, null);
	}

	public boolean existsId(String id) {
		Cursor c = db.rawQuery("SELECT _id FROM info where _id=?",
				new String[] { id });
		boolean rt = false;
		// One matching row is enough, so the cursor is not read further.
		if (c.moveToNext()) {
			rt = true;
		}
		c.close();
		return rt;
	}

	public void closeDB() {
		db.close();
	}

	public boolean isExistsMessage(String messageId, String roomid) {
		boolean result = false;
		// When `Util.isBlank` accepts `messageId`, no query runs and the method returns false.
		if (!Util.isBlank(messageId)) {
			Cursor c = db.rawQuery(
					"SELECT _id FROM message where messageId=? and roomid=?",
					new String[] { messageId, roomid });
			if (c.moveToNext()) {
				result = true;
			}
			c.close();
		}
		return result;
	}

	public void storeMessage(MessageBean m) {
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("jid", m.getJid());
			cv.put("name", m.getName());
			cv.put("text", m.getText());
			cv.put("inout", m.getInout());
			cv.put("type", m.getType());
			cv.put("path", m.getPath());
			cv.put("more", m.getMore());
			cv.put("date", m.getDate());
			cv.put("roomid", m.getRoomid());
			cv.put("messageId", m.getMessageId());
			// `insert` reports a failure as -1 instead of throwing, so even a failed row reaches
			// `setTransactionSuccessful`.
			db.insert("message", null, cv);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void addCity(String id, String pid, String fname) {
		db.beginTransaction();
		try {
			// The values are positional and must follow the column order _id, pid, fname.
			db.execSQL("INSERT INTO city VALUES(?,?,?)", new Object[] { id,
					pid, fname });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each line must hold at least three tab-separated fields. A shorter line throws inside the
	 * loop, and the catch logs it and ends the import. Rows added before that line stay, because
	 * each `addCity` commits its own transaction.
	 */
	private void initCity() {
		LogUtil.d("lemi", "init city");
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					new File("/sdcard/city.txt"))));
			String str = br.readLine();
			int i = 0;
			while (str != null) {
				String[] ss = str.split("\t");
				this.addCity(ss[0], ss[1], ss[2]);
				LogUtil.d("lemi", i++ + ":" + str);
				str = br.readLine();
			}
			br.close();
		} catch (Exception e) {
			LogUtil.d("mx", e);
		}
	}

	public LinkedList<City> queryCityByPid(String _pid) {
		// _id is VARCHAR, so the sort is textual: "10" sorts before "9". With no match, the list
		// is empty.
		String sql = "SELECT _id,pid,fname FROM city where pid=? order by _id";
		Cursor c = db.rawQuery(sql, new String[] { _pid });
		LinkedList<City> city = new LinkedList<City>();
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("_id"));
			String pid = c.getString(c.getColumnIndex("pid"));
			String fname = c.getString(c.getColumnIndex("fname"));
			city.addLast(new City(id, pid, fname));
		}
		c.close();

		return city;
	}

	public City queryCityById(String _id) {
		// Returns null when no row has this id.
		String sql = "SELECT _id,pid,fname FROM city where _id=? ";
		Cursor c = db.rawQuery(sql, new String[] { _id });
		City city = null;
		if (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("_id"));
			String pid = c.getString(c.getColumnIndex("pid"));
			String fname = c.getString(c.getColumnIndex("fname"));
			city = new City(id, pid, fname);
		}
		c.close();

		return city;
	}

	public void init() {
		db.execSQL("CREATE TABLE IF NOT EXISTS rooms(_id INTEGER PRIMARY KEY autoincrement,roomid varchar,name varchar,desc varchar)");
		db.execSQL("CREATE index IF NOT EXISTS iroom on rooms (_id,roomid)");

		db.execSQL("CREATE TABLE IF NOT EXISTS message(_id INTEGER PRIMARY KEY autoincrement, jid varchar, name varchar,text varchar, inout INTEGER, type INTEGER, path varchar, more varchar, date varchar, roomid varchar, messageId varchar)");
		db.execSQL("CREATE index IF NOT EXISTS imessage on message (_id,jid)");

		db.execSQL("CREATE TABLE IF NOT EXISTS messages(_id INTEGER PRIMARY KEY autoincrement, msgid varchar, mtype varchar,roomid varchar, fid varchar, ftype varchar, fnick varchar, body varchar, mime varchar, mtime varchar, ex1 varchar, ex2 varchar)");
		db.execSQL("CREATE index IF NOT EXISTS imessages on messages (_id,msgid,roomid,mtime)");
	}

	public boolean hasMessage(String messageId, String roomid) {
		boolean result = false;
		if (!Util.isBlank(messageId)) {
			Cursor c = db.rawQuery(
					"SELECT _id FROM messages where msgid=? and roomid=?",
					new String[] { messageId, roomid });
			if (c.moveToNext()) {
				result = true;
			}
			c.close();
		}
		return result;
	}

	public boolean hasMessage(String messageId, String roomid, String mime,
			String mtime) {
		boolean result = false;
		if (!Util.isBlank(messageId)) {
			// Matches only rows equal in all four fields. `rawQuery` rejects null selection
			// arguments, so a null roomid, mime or mtime throws instead of matching nothing.
			Cursor c = db.rawQuery("SELECT _id FROM messages where msgid=? and roomid=? and mime=? and mtime=?",
					new String[] { messageId, roomid, mime, mtime });
			if (c.moveToNext()) {
				result = true;
			}
			c.close();
		}
		return result;
	}
	
	public void modefyOneMessage(MessageInfo m){
		db.beginTransaction();
		LogUtil.d("msg", "DB:"+ m.getEx1() );
		LogUtil.d("msg", "update messages set ex1 = '"+ m.getEx1() + "' where fid = '"+m.getFid()+"' and msgid = '"+m.getMsgid()+"'");
		// Sets ex1 on every messages row with this fid and msgid. The values are bound as
		// parameters; the string logged above is for logging only.
		db.execSQL("update messages set ex1 = ? where fid = ? and msgid = ?", new Object[] { m.getEx1(), m.getFid(), m.getMsgid() });
		db.setTransactionSuccessful();
		db.endTransaction();
		
		
	}

	public void saveMessage(MessageInfo m) {
		LogUtil.d("saveMessage", "save msg:" + m.toString());
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("msgid", m.getMsgid());
			cv.put("mtype", m.getMtype());
			cv.put("roomid", m.getRoomid());
			cv.put("fid", m.getFid());
			cv.put("ftype", m.getFtype());
			cv.put("fnick", m.getFnick());
			cv.put("body", m.getBody());
			cv.put("mime", m.getMime());
			cv.put("mtime", m.getMtime());
			cv.put("ex1", m.getEx1());
			cv.put("ex2", m.getEx2());
			// As in `storeMessage`, a failed insert returns -1 and the transaction still commits.
			db.insert("messages", null, cv);
			db.setTransactionSuccessful();
			LogUtil.d("lemi-save", m.toString());
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Returns the url with the old host prefix replaced by the new one, or null when the url is
	 * null or lacks that prefix. In that case the caller keeps the stored value.
	 */
	private String formatURL(String url){
		if(url==null){
			return null;
		}
		if(url.startsWith("http://203.0.113.50")){
			return url.replaceAll("http://203.0.113.50", "http://www.media-host.example");
		}
		
		return null;
	}
	
	/**
	 * Rows whose mime is picture, audio or video (compared case-insensitively) pass only with
	 * non-empty content. Any other mime passes even when its content is empty.
	 */
	private boolean checkMessage(String mime,String content){
		LogUtil.d("checkmessage", "" + mime + ":" + content);
		if("picture".equalsIgnoreCase(mime)&&(content==null||"".equals(content))){
			return false;
		}
		if("audio".equalsIgnoreCase(mime)&&(content==null||"".equals(content))){
			return false;
		}
		if("video".equalsIgnoreCase(mime)&&(content==null||"".equals(content))){
			return false;
		}
		return true;
	}

	/**
	 * Returns up to `cpp` of the newest rows for `roomid`, oldest first. The inner query takes the
	 * last `cpp` rows by _id descending, and the outer query puts them back in ascending order.
	 * For example, ids 1..10 with `cpp` 3 give 8, 9, 10. Rows rejected by `checkMessage` are not
	 * replaced, so fewer than `cpp` may come back.
	 */
	public ArrayList<MessageInfo> queryMessages(String roomid, int cpp) {
		LogUtil.d("dbm", "qrymsg");
		Cursor c;
		ArrayList<MessageInfo> al=new ArrayList<MessageInfo>();
		// When `cpp` is zero or less, the method returns an empty list without querying.
		if(cpp<=0){
			return al;
		}
		// Limit and offset are passed as text arguments, and the offset is fixed at 0.
		String[] selectionArgs={roomid,String.valueOf(cpp),"0"};
		try{
    	c= db.rawQuery("SELECT * FROM  (SELECT * FROM messages where roomid = ? order by _id desc limit ? offset ? ) order by _id",selectionArgs);
		}catch(Exception ex){
			LogUtil.d("dbm", ex);
			return al;
		}
		while (c.moveToNext()) {
			// Mime and ex1 are read first, so a row that `checkMessage` rejects is skipped before
			// any object is built.
			String mime = c.getString(c.getColumnIndex("mime"));
			String content =  c.getString(c.getColumnIndex("ex1"));
			if(checkMessage(mime, content)==false){
				continue;
			}
			MessageInfo mi = new MessageInfo();
			mi.setMsgid(c.getString(c.getColumnIndex("msgid")));
			mi.setMtype(c.getString(c.getColumnIndex("mtype")));
			mi.setRoomid(c.getString(c.getColumnIndex("roomid")));
			mi.setFid(c.getString(c.getColumnIndex("fid")));
			mi.setFtype(c.getString(c.getColumnIndex("ftype")));
			mi.setFnick(c.getString(c.getColumnIndex("fnick")));
			mi.setBody(c.getString(c.getColumnIndex("body")));
			mi.setMime(c.getString(c.getColumnIndex("mime")));
			mi.setMtime(c.getString(c.getColumnIndex("mtime")));
			mi.setId(c.getInt(c.getColumnIndex("_id")));
			//如果ex1中是旧服务器地址则替换为新地址
			String temp = formatURL(content);
			if(temp!=null){
				mi.setEx1(temp);
			}else{
				mi.setEx1(content);
			}
			mi.setEx2(c.getString(c.getColumnIndex("ex2")));
			al.add(mi);
		}
		c.close();

		LogUtil.d("dbm", "qrymsg finish");
		return al;
	}
}
