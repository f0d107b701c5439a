/*
 * Passes login and logout on to the per-user stores. History and purchase lists reload from the
 * newly chosen private directory, and PrivateProperty is initialised on login and torn down on
 * logout. GlobalLogic calls both methods after it has switched privateConfigPath.
 */
package com.lansanix.logic;

/**
 * 全局事件 更改的事件通知列表
 */
public class GlobalEvent {

    private static GlobalEvent mGlobalEvent;

    public static GlobalEvent getInstance() {
        if (null == mGlobalEvent) {
            mGlobalEvent = new GlobalEvent();
        }

        return mGlobalEvent;
    }

    public void userLogin() {
        HistoryLogic.getInstance().userStateChange();
        BuyListLogic.getInstance().userStateChange();
        PrivateProperty.getInstance().init();
    }


    public void userLogout() {
        HistoryLogic.getInstance().userStateChange();
        BuyListLogic.getInstance().userStateChange();
        PrivateProperty.getInstance().unInit();
    }


}
