/*
 * Holds one backup's metadata as ContentValues, plus a list of column names that starts with five
 * default keys and can be extended or trimmed. Getters read from the stored values and return 0 or
 * null until setMetaData is called.
 */
package com.valdafen.BRService.Meta;

import android.content.ContentValues;

import com.valdafen.BRService.Interface.BRSMetaDataInterface;

import java.util.ArrayList;

public class BRSMetaData implements BRSMetaDataInterface{

	private ContentValues mMeta = null;
	private ArrayList<String> mField = new ArrayList<String>();

	public BRSMetaData() {

		mField.add("brsMetaTotalCount");
		mField.add("brsMetaFilePath");
		mField.add("brsMetaBackupDate");
		mField.add("brsMetaFileSize");
		mField.add("brsMetaModelName");
	}

	public void setMetaData(ContentValues meta) {

		mMeta = meta;
	}

	public ContentValues getMetaData() {

		return mMeta;
	}

	/**
	 * Returns 0 until metadata has been set.
	 */
	public long getTotalCount() {
		long cnt = 0;
		if (mMeta != null) {
			cnt = mMeta.getAsLong("brsMetaTotalCount");
		}
		return cnt;
	}

	public String getFilePath() {

		String path = null;

		if (mMeta != null) {
			path = mMeta.getAsString("brsMetaFilePath");
		}

		return path;
	}

	public void addField(String fieldName) {

		mField.add(fieldName);
	}

	public void removeField(String fieldName) {

		int index = mField.indexOf(fieldName);
		mField.remove(index);
	}

	/**
	 * Returns the live list, so a caller's changes to it also change this object's field list.
	 */
	public ArrayList<String> getDBFiled() {

		return mField;
	}
	
	public Object get(String key) {
		return mMeta.get(key);
	}
}
