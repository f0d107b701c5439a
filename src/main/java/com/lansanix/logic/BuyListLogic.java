/*
 * Keeps the current user's purchase records in memory and mirrors them to a serialized file named
 * by FILE_BUY_NAME, inside the private directory that GlobalLogic reports for that user. The
 * single instance loads the file when it is created. Each add or removal rewrites the whole file,
 * while deleteAll clears the list and removes the file. When the user changes, GlobalEvent calls
 * userStateChange, which reloads from the directory GlobalLogic has just switched to. Readers get
 * copies of the list, and save2File hands the list to CSVBuilder for export.
 */
package com.lansanix.logic;

import com.lansanix.bean.BuyItem;
import com.lansanix.utils.CSVBuilder;
import com.lansanix.utils.IOTools;
import com.lansanix.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 购买列表
 */
public class BuyListLogic {

    private static final String TAG = "BuyListLogic";
    /**
     * 所有的请求记录文件
     */
    private static final String FILE_BUY_NAME = "buy.lis";

    /**
     * Newest record first, because addItem inserts at index 0.
     */
    private List<BuyItem> items;

    private static BuyListLogic mBuyLogic;

    private boolean isDirty;

    /**
     * 拿到购买列表的实例
     */
    public static BuyListLogic getInstance() {
        // Created on first call, and the constructor reads from disk, so GlobalLogic's private
        // path should already be set to pick the right user's file.
        if (null == mBuyLogic) {
            mBuyLogic = new BuyListLogic();
        }
        return mBuyLogic;
    }

    private BuyListLogic() {

        items = new ArrayList<BuyItem>();
        loadData();
    }

    /**
     * Flushes the list to the user's file, the same write that every mutation already does.
     */
    public void unInit() {
        refreshLocalData();
    }

    public void userStateChange() {
        isDirty = true;
        loadData();
    }

    public List<BuyItem> getBuyItems() {
        // Returns a snapshot so callers can iterate or change the list without touching the
        // internal one; the BuyItem objects themselves are shared.
        List<BuyItem> tmp = new ArrayList<BuyItem>();
        tmp.addAll(items);
        return tmp;
    }

    /**
     * 添加一个购买记录
     */
    public synchronized void addItem(BuyItem item) {
        items.add(0, item);
        Logger.i(TAG, "--->UN 添加一条购买记录. item sieze : " + items.size());
        refreshLocalData();
    }

    /**
     * 删除一个购买记录
     */
    public synchronized void remove(BuyItem item) {
        boolean flg = items.remove(item);
        Logger.i(TAG, "--->UN 移出一条购买记录. 状态：" + flg + ", item sieze : " + items.size());
        refreshLocalData();
    }

    public synchronized void removeByAsin(String asin) {
        // Only the first record whose asin matches is removed and saved, and later duplicates
        // stay; the asin argument must not be null, since equals is called on it.
        for (int i = 0; i < items.size(); i++) {
            BuyItem tmp = items.get(i);
            if (asin.equals(tmp.getAsin())) {
                boolean flg = items.remove(tmp);
                Logger.i(TAG, "--->UN 移出一条购买记录. 状态：" + flg + ", item sieze : " + items.size());
                refreshLocalData();
                return;
            }
        }

        Logger.i(TAG, "--->UN 未找到购买记录！");
    }

    /**
     * 清空购买记录
     */
    public synchronized void deleteAll() {
        // Unlike the other mutations, this removes the file instead of writing an empty list, so
        // the next load finds nothing.
        items.clear();

        File buyListFile = new File(GlobalLogic.getInstance().getPrivateConfigPath() + FILE_BUY_NAME);
        if (buyListFile.exists()) {
            boolean flg = buyListFile.delete();
            Logger.i(TAG, "--->UN 删除本地购买文件,并清空数据. 状态：" + flg + " item sieze : " + items.size());
        }

    }

    /**
     * 将购买列表 自动导出
     */
    public String save2File() {
        return CSVBuilder.getInstance().saveBuyList2CSV(items);
    }

    private boolean findItem(BuyItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.getAsin().equals(items.get(i).getAsin())) {
                return true;
            }
        }

        return false;
    }

    private void loadData() {
        // Clearing first means a missing or unreadable file leaves the list empty, rather than
        // holding the previous user's records.
        items.clear();

        File buyListFile = new File(GlobalLogic.getInstance().getPrivateConfigPath() + FILE_BUY_NAME);
        if (!buyListFile.exists()) {
            Logger.i(TAG, "--->UN 本地购买记录不存在. item sieze : " + items.size());
            isDirty = false;
            return;
        } else {
            List<BuyItem> tmp;
            try {
                // A file that does not hold a List, or cannot be read, ends in the catch, which
                // deletes it so the next load starts empty.
                tmp = (List<BuyItem>) IOTools.readObject(buyListFile);
                items.addAll(tmp);
                isDirty = false;
                Logger.i(TAG, "--->UN 发现本地购买记录,并装载完成. item sieze : " + items.size());
            } catch (Exception e) {
                Logger.e(TAG, "--->UN 本地购买记录文件类型转换异常! item sieze : " + items.size());
                boolean flg = buyListFile.delete();
                Logger.i(TAG, "--->UN 发现本地购买记录,装载出错,执行删除该文件操作. 删除状态：" + flg + " item sieze : " + items.size());
                isDirty = false;
            }

        }
    }

    private void refreshLocalData() {
        File buyListFile = new File(GlobalLogic.getInstance().getPrivateConfigPath() + FILE_BUY_NAME);

        // The whole list is written on every call, and the returned flag is only logged.
        boolean flg = IOTools.writeObject(buyListFile, items);
        Logger.i(TAG, "--->UN saveData; 刷新本地购买文件. 状态码 : " + flg + ", item sieze : " + items.size());
    }

}
