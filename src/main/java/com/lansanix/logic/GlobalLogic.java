/*
 * Holds the current user and the per-user private directory that other stores read their files
 * from. init restores a user from a serialized file in the config path, login stores a clone of
 * the user there, and logout deletes the file. Each of these rebuilds privateConfigPath from the
 * user's email, or from DEF_USER_ID when no user is available. login and logout then notify
 * GlobalEvent so the dependent stores reload. GlobalVariable.init must run first, because every
 * path here starts from its config path.
 */
package com.lansanix.logic;

import com.lansanix.bean.User;
import com.lansanix.utils.GeneralUtils;
import com.lansanix.utils.IOTools;
import com.lansanix.utils.Logger;

import java.io.File;

/**
 * 全局业务处理
 */
public class GlobalLogic {
    /**
     * 用户默认的ID 用于本地存储
     */
    private static final String DEF_USER_ID = "1001";
    private static final String USER_CACHE_PATH = "user.inf";
    private static GlobalLogic mGlobalLogic;
    /**
     * True only after a user was read from a valid file or logged in; isLogin also requires mUser
     * to be non-null.
     */
    private boolean userReady;
    private User mUser;
    private String privateConfigPath;

    public static GlobalLogic getInstance() {
        if (null == mGlobalLogic) {
            mGlobalLogic = new GlobalLogic();
        }
        return mGlobalLogic;
    }

    public void init() {
        File userFile = new File(GlobalVariable.getInstance().getConfigPath() + USER_CACHE_PATH);

        if (userFile.exists()) {
            Object obj = IOTools.readObject(userFile);
            if (obj instanceof User) {
                Logger.i("--->UN 读取本地用户文件成功.");
                mUser = (User) obj;
                buildUserPrivatePath(mUser.getEmail());
                userReady = true;
            } else {
                Logger.i("--->UN 本地用户文件类型转换异常.");
                buildUserPrivatePath(DEF_USER_ID);
                userReady = false;
            }
        } else {
            Logger.i("--->UN 本地用户文件不存在.");
            mUser = null;
            buildUserPrivatePath(DEF_USER_ID);
            userReady = false;
        }
    }

    public void login(User u) {
        Object obj = u.clone();
        // When the clone is null, the anonymous directory is chosen, yet userLogin still fires, so
        // listeners reload from the default space.
        if (null != obj) {
            mUser = (User) obj;
            File userFile = new File(GlobalVariable.getInstance().getConfigPath() + USER_CACHE_PATH);

            boolean flg = IOTools.writeObject(userFile, obj);
            Logger.i("--->UN login; 将用户登录信息写入本地文件. 状态码 : " + flg);
            buildUserPrivatePath(mUser.getEmail());
            userReady = true;

            GlobalEvent.getInstance().userLogin();
        } else {
            buildUserPrivatePath(GlobalLogic.DEF_USER_ID);
            userReady = false;
            GlobalEvent.getInstance().userLogin();
        }


    }

    public void logout() {
        File userFile = new File(GlobalVariable.getInstance().getConfigPath() + USER_CACHE_PATH);
        if (userFile.exists()) {
            boolean flg = userFile.delete();
            Logger.i("--->UN 登出用户,删文件状态 ： " + flg);
        }


        mUser = null;
        buildUserPrivatePath(DEF_USER_ID);
        userReady = false;

        GlobalEvent.getInstance().userLogout();
    }

    public boolean isLogin() {
        return userReady && null != mUser;
    }

    public String getPrivateKey() {
        if (null == mUser || null == mUser.getPrivateKey()) {
            return null;
        }

        return mUser.getPrivateKey();
    }

    /**
     * Returns an empty value rather than null so callers can append it to a URL directly, while
     * getPrivateKey returns null in the same case.
     */
    public String getAccessKey() {
        if (null == mUser || null == mUser.getAccessKey()) {
            return "";
        }

        return mUser.getAccessKey();
    }

    public String getPrivateConfigPath() {
        return privateConfigPath;
    }

    /**
     * 构建用户私有的数据文件存放目录
     */
    private void buildUserPrivatePath(String pathKey) {
        // The key is hashed with GeneralUtils.MD5, so each email maps to its own subdirectory of
        // the config path, and every anonymous state shares the one for DEF_USER_ID.
        privateConfigPath = GlobalVariable.getInstance().getConfigPath() + File.separator + GeneralUtils.MD5(pathKey) + File.separator;
        File file = new File(privateConfigPath);
        // mkdir creates only the last level, which is enough because the config directory already
        // exists as an app directory.
        if (!file.exists() && !file.isDirectory()) {
            file.mkdir();
            Logger.i("--->UN 构建用户私有空间成功.");
        }
    }
}
