// Stand-in for the LINE SDK's LineLoginApi (com.linecorp.linesdk.auth), which no registry serves.
// getLoginIntent is the LINE app's login for a result (starting it fails when the app is missing);
// getLoginResultFromIntent reads the result the app returns. No result is a cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
    public static final String LINE_PACKAGE = "jp.naver.line.android";
    public static final String ACTION_LOGIN = "jp.naver.line.android.action.LOGIN";
    // Extras of the login request and of the result the LINE app returns. A result with
    // EXTRA_ERROR names the LineApiResponseCode of the failure.
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    /**
     * The intent targets the LINE app directly, so starting it fails when that app is missing. The
     * LINE SDK's intent instead opens its own login activity, which can fall back to a browser
     * login.
     */
    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(ACTION_LOGIN).setPackage(LINE_PACKAGE).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        // A null intent becomes CANCEL here, whereas the LINE SDK returns an INTERNAL_ERROR result
        // for a null callback intent.
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("no result"));
        }
        String error = data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            LineApiResponseCode code;
            try {
                code = LineApiResponseCode.valueOf(error);
            } catch (IllegalArgumentException e) {
                code = LineApiResponseCode.INTERNAL_ERROR;
            }
            return new LineLoginResult(code, null, null, new LineApiError(data.getStringExtra(EXTRA_ERROR_MESSAGE)));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_DISPLAY_NAME),
                        data.getStringExtra(EXTRA_STATUS_MESSAGE)),
                new LineCredential(new LineAccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN))),
                new LineApiError(null));
    }
}
