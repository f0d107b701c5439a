/*
 * Keeps local user settings as a string-to-string map in a lazily created singleton, loaded from a
 * serialized file under the private config path by init() and written back by unInit(). Between
 * those calls, getKeyValue and addPrivateProperties touch only the in-memory map. Changes are
 * therefore kept only if unInit runs.
 */
package com.lansanix.logic;

import com.lansanix.utils.IOTools;
import com.lansanix.utils.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PrivateProperty {

	private static final String TAG = "PrivateProperty";
	public final static String KEY_SUPPLIER = "SUPPLIER";
	public final static String KEY_LIST_PRICE = "LIST_PRICE";
	
	
	private static final String PRIVATE_PROPERTIES = "localuser.properties";
	private static PrivateProperty mPrivateProperty;
	private Map<String, String> privateProperties = new HashMap<String, String>();

	public static PrivateProperty getInstance() {
		if (mPrivateProperty == null) {
			mPrivateProperty = new PrivateProperty();
		}
		return mPrivateProperty;
	}

	public void init() {
		loadPrivateProperties();
	}

	public void unInit() {
		savePrivateProperties();
	}

	public String getKeyValue(String key) {
		return privateProperties.get(key);
	}

	public void addPrivateProperties(String key, String value) {
		privateProperties.put(key, value);
	}

	/**
	 * Any exception here is swallowed, and the write result is only logged, so callers cannot tell
	 * that a save failed.
	 */
	private void savePrivateProperties() {
		try {
			File privateProjectFile = new File(GlobalLogic.getInstance()
					.getPrivateConfigPath() + PRIVATE_PROPERTIES);
			boolean flg = IOTools.writeObject(privateProjectFile,
					privateProperties);
			Logger.i(TAG, "--->UN 私有配置savePrivateProperties. 状态 ： " + flg);
		} catch (Exception e) {
		}
	}

	@SuppressWarnings({ "unchecked" })
	private Map<String, String> loadPrivateProperties() {
		File privateProjectFile = new File(GlobalLogic.getInstance()
				.getPrivateConfigPath() + PRIVATE_PROPERTIES);
		Map<String, String> val = null;

		// A missing file leaves an empty map, so every key lookup returns null until values are
		// added.
		if (privateProjectFile.exists()) {
			this.privateProperties = (HashMap<String, String>) IOTools
					.readObject(privateProjectFile);
			if (this.privateProperties != null) {
				Logger.i(TAG, "--->UN 私有配置loadPrivateProperties OK!");
				val = this.privateProperties;
			} else {
				// A file that reads back as null is deleted and replaced by a fresh empty map, so
				// the next save rewrites it.
				privateProjectFile.delete();
				this.privateProperties = new HashMap<String, String>();
				Logger.e(TAG, "--->UN 私有配置文件类型异常 , 清空数据 " );
				val = null;
			}
		} else {
			this.privateProperties.clear();
			Logger.e(TAG, "--->UN 私有配置loadPrivateProperties 文件不存在!");
			val = null;
		}
		return val;
	}

}
