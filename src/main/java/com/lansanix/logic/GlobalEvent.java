package com.lansanix.logic;

/**
 * 全局事件 更改的事件通知列表
 */
public class GlobalEvent {

    private static GlobalEvent mGloableEvent;

    public static GlobalEvent getInstance() {
        if (null == mGloableEvent) {
            mGloableEvent = new GlobalEvent();
        }

        return mGloableEvent;
    }

    /**
     * GlobalLogic rebuilds the private path before calling this, so each list reloads from the new
     * user's directory.
     */
    public void userLogin() {
        HistoryLogic.getInstance().userStateChange();
        BuyListLogic.getInstance().userStateChange();
        PrivateProperty.getInstance().init();
    }


    public void userlonout() {
        HistoryLogic.getInstance().userStateChange();
        BuyListLogic.getInstance().userStateChange();
        PrivateProperty.getInstance().unInit();
    }


}
