/*
 * Stores and reads Recorder rows in the recorder table of the database managed by
 * DatabaseOpenHelper, through one shared instance. Each method gets the database, runs one insert,
 * update, delete or query, and most of them close it before returning. Rows are found by file
 * path, current time, sender or user id. Because filePath is unique, a file path picks out at most
 * one row, while the other keys can match many. Query methods copy cursor columns into new
 * Recorder objects by position.
 */
package com.fenbetia.common.dao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.WifiApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音Dao类
 * 
 */
public class RecorderDao {
	private static RecorderDao mDao;
	private DatabaseOpenHelper mHelper;
	private String TAG = getClass().getSimpleName();
	
	private RecorderDao(Context context){
		mHelper = new DatabaseOpenHelper(context);
	}
	
	public static RecorderDao getInfoDao(){
		if(mDao == null){
			synchronized(RecorderDao.class) {
				if(mDao == null){
					mDao = new RecorderDao(WifiApplication.getInstance());
				}
			}
		}
		return mDao;
	}
	
	/**
	 * 添加录音到数据库
	 * @param fence
	 * @return
     */
	public long insertRecorder(Recorder fence, String useridx){
		LogUtils.e("插入的值="+useridx);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues v=new ContentValues();
		// Writes time, path, current time, user id and the chat fields. noread is not set, so a
		// new row has NULL there until updateRecorder writes it.
		v.put(RecorderKinds.COLUMN_TIME, fence.time);
		v.put(RecorderKinds.COLUMN_FILEPATH, fence.filePath);
		v.put(RecorderKinds.COLUMN_CURRENTTIME, fence.mCurrentTime);
		v.put(RecorderKinds.COLUMN_USERID, useridx);

		v.put(RecorderKinds.COLUMN_IMAG, fence.imag);
		v.put(RecorderKinds.COLUMN_NICK, fence.nick);
		v.put(RecorderKinds.COLUMN_FROMUSER, fence.fromuser);
		v.put(RecorderKinds.COLUMN_SEND, fence.send);
		v.put(RecorderKinds.COLUMN_LEFTTEXT, fence.left_text);
		v.put(RecorderKinds.COLUMN_RIGHTTEXT, fence.right_text);
		v.put(RecorderKinds.TYPE, fence.type);

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// when another row already has this filePath. The value also stays -1 if an exception is
		// caught.
		long count = -1;
		try {
			count = db.insert(RecorderKinds.TABLE_INFO, null, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.e(TAG, TAG + "--insertRecorder--counts--" + count);
		db.close();
		return count;
	}
	
	/**
	 * 通过录音路径来更新录音信息到数据库
	 * @param fence
	 * @return
     */
	public int updateRecorder(Recorder fence,String useridx){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues v=new ContentValues();
		v.put(RecorderKinds.COLUMN_TIME, fence.time);
		v.put(RecorderKinds.COLUMN_FILEPATH, fence.filePath);
		v.put(RecorderKinds.COLUMN_CURRENTTIME, fence.mCurrentTime);
		v.put(RecorderKinds.COLUMN_USERID, useridx);
		v.put(RecorderKinds.COLUMN_NOREAD, fence.noread);
		// Matches on filePath, which is unique, so at most one row changes, and the result is 0
		// when no row has this path. Only time, path, current time, user id and noread are
		// written, so the chat fields keep their values.
		int effectedNum = db.update(RecorderKinds.TABLE_INFO, v, RecorderKinds.COLUMN_FILEPATH + " = ? ", new String[] {fence.filePath});
		db.close();
		return effectedNum;
	}

	/**
	 * 通过录音路径或时间来删除传入的录音
	 * @param mode
	 * @param input
     * @return
     */
	public int deleteRecorder(int mode,String input){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count = 0;
		// Mode 0 deletes by file path, and any other mode deletes by current time, which can
		// remove several rows. For example, deleteRecorder(1, t) removes every row whose
		// currenttime equals t.
		switch (mode) {
		case 0:
			count = db.delete(RecorderKinds.TABLE_INFO, RecorderKinds.COLUMN_FILEPATH + " = ? ", new String[] {input});
			break;
		default:
			count = db.delete(RecorderKinds.TABLE_INFO, RecorderKinds.COLUMN_CURRENTTIME + " = ? ", new String[] {input});
			break;
		}
		return count;
	}

	/**
	 * 删除所有的录音记录
	 */
	public void deleteTABLE_INFO(){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Removes every row but keeps the table, and AUTOINCREMENT still does not reuse earlier
		// _id values.
		db.execSQL("DELETE FROM " + RecorderKinds.TABLE_INFO);
	}
	
	/**
	 * 查询所有录音列表
	 * @return
	 */
	public List<Recorder> queryFenceInfos(String useridx){
		LogUtils.e("插入的值="+useridx);
		List<Recorder> infos = new ArrayList<Recorder>();
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// The order of the select list fixes the cursor indexes read below, from 0 for time to 11
		// for type, so adding or moving a column means updating both. String.valueOf turns a null
		// user id into the text "null", which does not match rows whose userid is NULL.
		Cursor cursor = db.rawQuery("select "
						+ RecorderKinds.COLUMN_TIME+","
						+ RecorderKinds.COLUMN_FILEPATH+","
						+ RecorderKinds.COLUMN_CURRENTTIME+","
						+ RecorderKinds.COLUMN_NOREAD+","
						+ RecorderKinds.COLUMN_IMAG+","
						+ RecorderKinds.COLUMN_NICK+","
						+ RecorderKinds.COLUMN_FROMUSER+","
						+ RecorderKinds.COLUMN_SEND+ " ,"
						+ RecorderKinds.COLUMN_LEFTTEXT+","
						+ RecorderKinds.COLUMN_RIGHTTEXT+","
						+ RecorderKinds.COLUMN_USERID+","
						+ RecorderKinds.TYPE

						+ " from " + RecorderKinds.TABLE_INFO

						+ " where " + RecorderKinds.COLUMN_USERID + " = ?"
				, new String[] {String.valueOf(useridx)});
		while (cursor.moveToNext()) {
			float time = cursor.getFloat(0);
			String filePath = cursor.getString(1);
			String currenttime = cursor.getString(2);
			String noread = cursor.getString(3);
			String imag = cursor.getString(4);
			String nick = cursor.getString(5);
			String fromuser = cursor.getString(6);
			String send = cursor.getString(7);
			String left_text = cursor.getString(8);
			String right_text = cursor.getString(9);
			// The user id is read only for logging and is not copied into the Recorder.
			String userid = cursor.getString(10);
			String type = cursor.getString(11);
			LogUtils.e("userid="+userid);
			Recorder fenceInfo = new Recorder(time, filePath, currenttime);
			fenceInfo.noread=noread;
			fenceInfo.imag=imag;
			fenceInfo.nick=nick;
			fenceInfo.send=send;
			fenceInfo.fromuser=fromuser;
			fenceInfo.left_text=left_text;
			fenceInfo.right_text=right_text;
			fenceInfo.type=type;
			infos.add(fenceInfo);
		}
		if(infos.size()>0){
			Log.i(TAG, TAG + "--queryFenceInfos--infos--" + infos.toString());
		}
		cursor.close();
		db.close();
		// When the user has no rows, the result is an empty list rather than null.
		return infos;
	}

	public Recorder queryFenceInfos3(String fromuser){
		Recorder fenceInfo =null;
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Returns the avatar and nickname from the first row the query yields for this sender, or
		// null when the sender has no rows. All other fields stay unset.
		String sql="select "
				+ RecorderKinds.COLUMN_IMAG+","
				+ RecorderKinds.COLUMN_NICK
				+ " from " + RecorderKinds.TABLE_INFO
				+ " where " + RecorderKinds.COLUMN_FROMUSER + " = ?";
		Cursor cursor = db.rawQuery(sql
				, new String[] {String.valueOf(fromuser)});
		if (cursor.moveToFirst()) {
			String imag = cursor.getString(0);
			String nick = cursor.getString(1);

			 fenceInfo = new Recorder();
			fenceInfo.imag=imag;
			fenceInfo.nick=nick;

		}

		cursor.close();
		db.close();
		return fenceInfo;
	}

	public int updateRecorder3(Recorder fence,String fromuser){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues v=new ContentValues();
		v.put(RecorderKinds.COLUMN_IMAG, fence.imag);
		v.put(RecorderKinds.COLUMN_NICK, fence.nick);
		// Sets avatar and nickname on every row from this sender, so they stay the same across
		// that sender's messages, and returns how many rows changed.
		int effectedNum = db.update(RecorderKinds.TABLE_INFO, v, RecorderKinds.COLUMN_FROMUSER + " = ? ", new String[] {fromuser});
		db.close();
		return effectedNum;
	}

	public int updateRecorder4(Recorder fence){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues v=new ContentValues();
		v.put(RecorderKinds.COLUMN_SEND, fence.send);

		// Only the send column changes, and only on the single row with this file path.
		int effectedNum = db.update(RecorderKinds.TABLE_INFO, v, RecorderKinds.COLUMN_FILEPATH + " = ? ", new String[] {fence.filePath});
		db.close();
		return effectedNum;
	}

	public Recorder queryFenceInfos4(String filePath){
		Recorder fenceInfo =null;
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Works as an existence check: the result is either a Recorder holding just the path, or
		// null when no row has that path.
		String sql="select "
				+ RecorderKinds.COLUMN_FILEPATH
				+ " from " + RecorderKinds.TABLE_INFO
				+ " where " + RecorderKinds.COLUMN_FILEPATH + " = ?";
		Cursor cursor = db.rawQuery(sql
				, new String[] {String.valueOf(filePath)});
		if (cursor.moveToFirst()) {
			String filePath1 = cursor.getString(0);
			fenceInfo = new Recorder();
			fenceInfo.filePath=filePath1;

		}

		cursor.close();
		db.close();
		return fenceInfo;
	}

	public Recorder queryFenceInfos5(String currenttime){
		Recorder fenceInfo =null;
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Uses the same column order as queryFenceInfos but without userid, so type moves to index
		// 10.
		String sql="select "
				+ RecorderKinds.COLUMN_TIME+","
				+ RecorderKinds.COLUMN_FILEPATH+","
				+ RecorderKinds.COLUMN_CURRENTTIME+","
				+ RecorderKinds.COLUMN_NOREAD+","
				+ RecorderKinds.COLUMN_IMAG+","
				+ RecorderKinds.COLUMN_NICK+","
				+ RecorderKinds.COLUMN_FROMUSER+","
				+ RecorderKinds.COLUMN_SEND+ " ,"
				+ RecorderKinds.COLUMN_LEFTTEXT+","
				+ RecorderKinds.COLUMN_RIGHTTEXT+","
				+ RecorderKinds.TYPE

				+ " from " + RecorderKinds.TABLE_INFO

				+ " where " + RecorderKinds.COLUMN_CURRENTTIME + " = ?";
		Cursor cursor = db.rawQuery(sql
				, new String[] {String.valueOf(currenttime)});
		Log.d("","cursor="+cursor.toString());
		// Several rows can share a current time, and only the first one returned is read.
		if (cursor.moveToFirst()) {
			float time = cursor.getFloat(0);
			String filePath = cursor.getString(1);
            String currenttime1 = cursor.getString(2);
			String noread = cursor.getString(3);
			String imag = cursor.getString(4);
			String nick = cursor.getString(5);
			String fromuser = cursor.getString(6);
			String send = cursor.getString(7);
			String left_text = cursor.getString(8);
			String right_text = cursor.getString(9);
			String type = cursor.getString(10);
			fenceInfo = new Recorder(time, filePath, currenttime1);
			fenceInfo.noread=noread;
			fenceInfo.imag=imag;
			fenceInfo.nick=nick;
			fenceInfo.send=send;
			fenceInfo.fromuser=fromuser;
			fenceInfo.left_text=left_text;
			fenceInfo.right_text=right_text;
			fenceInfo.type=type;


		}

		cursor.close();
		db.close();
		return fenceInfo;
	}

	public int updateRecorder5(Recorder fence){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues v=new ContentValues();
		v.put(RecorderKinds.COLUMN_SEND, fence.send);

		// Matches on currenttime rather than path, so every row sharing that time gets the new
		// send value.
		int effectedNum = db.update(RecorderKinds.TABLE_INFO, v, RecorderKinds.COLUMN_CURRENTTIME + " = ? ", new String[] {fence.mCurrentTime});
		db.close();
		return effectedNum;
	}
}
