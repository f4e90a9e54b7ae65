package com.calrenor;

import com.calrenor.vo.UserInfo;

/**
 * Callbacks the game registers with GoldSdk.setSdkInterfaceImpl.
 */
public interface GoldSdkInterface {

    /**
     * A login or account switch finished; the game reloads with this user.
     */
    void reloadGame(UserInfo userInfo);

    /**
     * The player abandoned login; the game should quit.
     */
    void quitApplication(int type, String errorDescription);

    /**
     * Result of binding the account to a platform.
     */
    void connectCallback(String platform, int code, String msg);

    /**
     * Result of a Facebook share (shareType 1: image, otherwise link).
     */
    void fbShareCallback(int shareType, int code, String postId);
}
