/*
 * Keeps the browsing history as an in-memory list of WaresItem, mirrored to one serialized file
 * under the private config path. The constructor and userStateChange reload the list from that
 * file. addItem, remove and removeByAsin change the list and rewrite the whole file, deleteAll
 * clears the list and deletes the file, and unInit writes the current list out. The methods that
 * change the list synchronize on the instance, and getHistoryItems hands out copies.
 */
package com.lansanix.logic;

import com.lansanix.bean.WaresItem;
import com.lansanix.utils.IOTools;
import com.lansanix.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史浏览记录历史
 * 
 */
public class HistoryLogic {

	private static final String TAG = "HistoryLogic";
	private static final String FILE_HISTORY_NAME = "history.lis";

	private static HistoryLogic mHistoryLogic;

	private List<WaresItem> items = new ArrayList<WaresItem>();

	/**
	 * Set by userStateChange and cleared again by loadData on every path.
	 */
	private boolean isDirty;

	/**
	 * The first call creates the instance, which also loads the file.
	 */
	public static HistoryLogic getInstance() {
		if (mHistoryLogic == null) {
			mHistoryLogic = new HistoryLogic();
		}
		return mHistoryLogic;
	}

	private HistoryLogic() {
		loadData();
	}

	public void unInit() {
		refreshLocalData();
	}

	/**
	 * Replaces the in-memory list with whatever the file at the current config path holds.
	 */
	public void userStateChange() {
		isDirty = true;
		loadData();
	}

	/**
	 * Returns a copy, so callers can change the returned list without touching the stored history.
	 * The items themselves are shared.
	 */
	public List<WaresItem> getHistoryItems() {
		List<WaresItem> l = new ArrayList<WaresItem>();
		l.addAll(items);
		return l;
	}

	/**
	 * Entries are unique by ASIN. Adding an ASIN that is already present changes nothing and does
	 * not move the existing entry to the front. Every successful add rewrites the whole file.
	 */
	public synchronized void addItem(WaresItem item) {
		if (findItem(item)) {
			Logger.e("--->UN 添加一条历史记录失败,数据已经存在!");
		} else {
			// Newest entries go first, so the list stays ordered from most to least recently
			// added.
			items.add(0, item);
			Logger.i(TAG, "--->UN 添加一条历史记录! item sieze : " + items.size());
			refreshLocalData();
		}
	}

	public synchronized void remove(WaresItem item) {
		// remove uses WaresItem's equals, so without an override only the very same object is
		// removed. The file is rewritten even when nothing was removed.
		boolean flg = items.remove(item);
		Logger.i(TAG, "--->UN 移出一条历史记录. 状态：" + flg + ", item sieze : " + items.size());
		refreshLocalData();
	}

	public synchronized void removeByAsin(String asin) {
		// Only the first entry with this ASIN is removed. The asin argument must not be null.
		for (int i = 0; i < items.size(); i++) {
			WaresItem item = items.get(i);
			if (asin.equals(item.getAsin())) {
				boolean flg = items.remove(item);
				Logger.i(TAG, "--->UN 移出一条历史记录. 状态：" + flg
						+ ", item sieze : " + items.size());
				refreshLocalData();
				return;
			}
		}
		Logger.i(TAG, "--->UN 未找到记录！");
	}

	public synchronized void deleteAll() {
		// The list is emptied and the file is deleted rather than rewritten, so the next load
		// finds no file.
		items.clear();
		// The path joins the config directory and the file name with no separator added, so
		// getPrivateConfigPath must end with one.
		File file = new File(GlobalLogic.getInstance().getPrivateConfigPath()
				+ FILE_HISTORY_NAME);
		if (file.exists()) {
			boolean flg = file.delete();
			Logger.i(TAG, "--->UN 删除本地文件,并清空数据. 状态：" + flg + " item sieze : "
					+ items.size());
		}
	}

	private boolean findItem(WaresItem item) {
		boolean flg = false;
		for (int i = 0; i < items.size(); i++) {
			// Matching is by ASIN only. A null ASIN on the new item throws as soon as the list is
			// non-empty.
			if (item.getAsin().equals(items.get(i).getAsin())) {
				flg = true;
				break;
			}
		}
		return flg;
	}

	@SuppressWarnings({ "unchecked" })
	private void loadData() {
		// Clearing first means a missing or unreadable file always leaves an empty history.
		items.clear();
		File file = new File(GlobalLogic.getInstance().getPrivateConfigPath()
				+ FILE_HISTORY_NAME);
		if (file.exists()) {
			List<WaresItem> local = null;
			try {
				// If the file holds null, addAll throws, and the catch block deletes the file.
				local = (List<WaresItem>) IOTools.readObject(file);
				items.addAll(local);
				isDirty = false;
				Logger.i(TAG, "--->UN 发现本地历史记录,并装载完成. item sieze : " + items.size());
			} catch (Exception e) {
				Logger.e(TAG, "--->UN 本地历史记录文件类型转换异常! item sieze : "
						+ items.size());
				// A file that fails to read or cast is deleted, so the next load starts empty
				// instead of failing again.
				boolean flg = file.delete();
				Logger.i(TAG,
						"--->UN 发现本地历史记录,装载出错,执行删除该文件操作. 删除状态：" + flg
								+ " item sieze : " + items.size());
				isDirty = false;
			}
		} else {
			Logger.i(TAG, "--->UN 本地历史记录不存在. item sieze : " + items.size());
			isDirty = false;
		}
	}

	/**
	 * Serializes the full current list each time. A failed write is only logged.
	 */
	private void refreshLocalData() {
		File file = new File(GlobalLogic.getInstance().getPrivateConfigPath()
				+ FILE_HISTORY_NAME);
		// The boolean result is only logged. On a failed write, the in-memory list keeps its
		// change.
		boolean flg = IOTools.writeObject(file, items);
		Logger.i(TAG, "--->UN saveData; 刷新本地文件. 状态码 : " + flg + ", item sieze : "
				+ items.size());
	}

}
