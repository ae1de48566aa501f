/*
 * Holds one voice recording and its chat details as public fields that RecorderDao copies to and
 * from the recorder table. Only some of the fields have getters and setters.
 */
package com.fenbetia.common.dao.db;

import android.widget.LinearLayout;

/**
 * 录音的模型层
 * 
 */
public class Recorder {
	
	public  float time;
	public  String filePath;
	public  String mCurrentTime;
	/**
	 * RecorderDao never reads or writes this view or the check flag, so both exist only in memory.
	 */
	public  LinearLayout left;
	public  String left_text;
	public  String right_text;
	public  String noread;
	public  String imag;
	public  String nick;
	public  String fromuser;
	public String send;
	/**
	 * Defaults to "0", so insertRecorder stores "0" unless the caller changes it.
	 */
	public String type = "0";

	public boolean check;

	public Recorder(){}
	
	/**
	 * 重载Recorder实体类的构造函数
	 */
	public Recorder(float time, String filePath, String mCurrentTime) {
		this.time = time;
		this.filePath = filePath;
		this.mCurrentTime = mCurrentTime;
	}

	public float getTime() {
		return time;
	}
	public void setTime(float time) {
		this.time = time;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getmCurrentTime() {
		return mCurrentTime;
	}
	public void setmCurrentTime(String mCurrentTime) {
		this.mCurrentTime = mCurrentTime;
	}
	public void setLeft_text(String left_text) {
		this.left_text = left_text;
	}
	public String getLeft_text() {
		return left_text;
	}
	public void setRight_text(String right_text) {
		this.right_text = right_text;
	}
	public String getRight_text() {
		return right_text;
	}

	@Override
	public String toString() {
		// Prints only time, path, current time and the two text fields, and queryFenceInfos logs
		// this form.
		return "Recorder{" +
				"time=" + time +
				", filePath='" + filePath + '\'' +
				", mCurrentTime='" + mCurrentTime + '\'' +
				", left_text='" + left_text + '\'' +
				", right_text='" + right_text + '\'' +
				'}';
	}
}
