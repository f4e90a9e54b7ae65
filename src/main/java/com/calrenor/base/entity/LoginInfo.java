/*
 * Mutable login result, filled through its public fields or setters. toUserInfo copies a subset of
 * it into a UserInfo. isTipBound checks this object's own tipBound string. isBindRequired instead
 * reads the shared SdkState.controlInfo, so the two can disagree.
 */
package com.calrenor.base.entity;

import android.text.TextUtils;

import com.calrenor.base.utils.SdkState;
import com.calrenor.vo.UserInfo;

import java.util.List;

/**
 * Login info
 */
public class LoginInfo {
	public String status;
	public String uid; // 我方用户ID
	public String openId;
	public String firstName;
	public String lastName;
	public String username;
	public String country;
	public String sessionKey;
	public String platform;
	public List<LinkedAccount> linkedAccounts;
	public int loginType;

	/**
	 * tip bind
	 */
	public String tipBound;

	public String token; // 我方用户token

	public String oldToken;

	public boolean verified = false;

  public boolean needsBind = false;

	// 登录方式
	public String action; // 如果为空,表示直接登录

	public String errorCode;
	public String errorMessage;

  public void setStatus(String status) {
        this.status = status;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * True only for exactly "yes". Null, "", "YES" or "1" all give false.
     */
    public boolean isTipBound() {
        return !TextUtils.isEmpty(tipBound) && "yes".equals(tipBound);
    }

    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Whether the login response asked for the bind prompt (is_tip_bind, kept in controlInfo by
     * HttpService.saveUserInfo).
     */
    public boolean isBindRequired() {
        // Ignores tipBound and reads global state. It returns false when controlInfo is null.
        // Otherwise an is_tip_bind that was never assigned reads as true, because that getter
        // treats anything but "0" as on.
        return SdkState.controlInfo != null && SdkState.controlInfo.getIs_tip_bind();
    }

    /**
     * Copies only loginType, uid, token, platform and username. Names, country, sessionKey,
     * openId, linked accounts and error fields are not carried over.
     */
    public UserInfo toUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.loginType = loginType;
        userInfo.uid = uid;
        userInfo.token = token;
        userInfo.platform = platform;
        // operation becomes 1 when action is null or "". Any non-empty action, such as "bind",
        // gives 2.
        if(TextUtils.isEmpty(action))
            userInfo.operation = 1;
        else
            userInfo.operation = 2;
        userInfo.username = this.username;
        return userInfo;
    }

}
