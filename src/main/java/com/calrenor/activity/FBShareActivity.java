/*
 * Runs one Facebook share, then finishes and reports the outcome through SdkState.sdkInterface and
 * SdkUtils.notifyFbShare. The intent's action picks the path: 1 shares the image file named in the
 * bitmaps extra, 2 first lets the user pick an image from PictureListActivity, and any other value
 * shares a link. Image paths first ask for storage permission and continue in onActivityResult,
 * while a link share starts after a 300 ms delay through ShareHandler. Both paths then reach
 * loginAndShare, which logs in to Facebook when needed before doShare opens ShareDialog, whose
 * callback reports the result and closes the screen.
 */
package com.calrenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.calrenor.GoldSdk;
import com.calrenor.base.utils.FacebookLoginHelper;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class FBShareActivity extends BaseActivity {
    /**
     * Comes from the bitmaps extra for action 1, or from the picker's result for action 2.
     */
    String imagePath;
    /**
     * Replaced by the sdk_facebook_app_link string resource when the link extra is missing or
     * empty.
     */
    String link = "";
    ShareDialog shareDialog;
    private FacebookLoginHelper loginManager;
    ShareHandler handler;
    /**
     * Decoded in sharePhoto and recycled in onDestroy.
     */
    Bitmap shareBitmap;

    /**
     * A missing extra leaves 0, which selects a link share.
     */
    int action = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sdk_share);

        handler = new ShareHandler(this);
        loginManager = new FacebookLoginHelper();

        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getIntExtra("action", 0);
            if (intent.getExtras() != null && intent.getExtras().get("bitmaps") != null) {
                imagePath = (String) intent.getExtras().get("bitmaps");
            }
            link = intent.getStringExtra("link");
            if (TextUtils.isEmpty(link)) {
                link = getString(SdkUtils.getResourceId("string", "sdk_facebook_app_link"));
            }
        }

        shareDialog = new ShareDialog(this);
        // The dialog's results are delivered through the callback manager held by
        // FacebookLoginHelper.
        shareDialog.registerCallback(FacebookLoginHelper.getCallbackManager(),
                new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResult((Sharer.Result)o);
                    }

                    // A null result is reported with code 2 because the outcome is unknown, even
                    // though the share may have gone through.
                    public void handleResult(Sharer.Result result) {
                        if (result == null) {
                            notifyResult(2, "分享可能成功了，但FB返回结果是null");
                            close();
                            return;
                        }
                        String postId = result.getPostId();
                        SdkUtils.log("SdkShareActivity", "---------onSuccess()；postid="
                                + postId);
                        // Success is reported as -1, with the post id as the message.
                        notifyResult(-1, postId);
                        onShared(postId);
                        close();
                    }

                    @Override
                    public void onCancel() {
                        SdkUtils.log("SdkShareActivity", "---------onCancel()");
                        notifyResult(2, "用户取消操作");
                        close();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        SdkUtils.log("SdkShareActivity", "----------" + e.getMessage());
                        notifyResult(0, "分享失败\n" + e.getMessage());
                        close();
                    }
                });

        // 如果是分享图片，需要授权存储权限，再检查；
        // 其它情况可以直接发消息；
        if (action == 1 || action == 2) {
            // The permission outcome comes back through onActivityResult under request code 0x1.
            GoldSdk.checkPermissions(this, 0x1,
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    getString(R.string.sdk_permissions_storage));
        } else {
            // A link share needs no permission, so message 1 starts login-and-share after 300 ms.
            handler.sendEmptyMessageDelayed(1, 300);
        }
    }

    /**
     * Accepts an existing file whose extension matches the list regardless of case, for example
     * "/x/a.JPG" gives "JPG", then "jpg", then true; only the first column of each pair is
     * compared.
     */
    private boolean isValidImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }

        String[][] imageTypes = {
                {"bmp", "0"}, {"dib", "1"}, {"gif", "2"}, {"jfif", "3"}, {"jpe", "4"},
                {"jpeg", "5"}, {"jpg", "6"},
                {"png", "7"}, {"tif", "8"}, {"tiff", "9"}, {"ico", "10"}
        };
        // With no dot, lastIndexOf returns -1, so the whole path becomes the extension and almost
        // always fails the match.
        String ext = path.substring(path.lastIndexOf(".") + 1, path.length());
        for (String[] arr : imageTypes) {
            if (arr[0].equals(ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x1) {
            // RESULT_OK stands for the permission being granted; anything else is reported as a
            // failure.
            if (resultCode == Activity.RESULT_OK) {
                SdkUtils.log("SdkShareActivity", "存储权限验证通过");
                if (action == 1) {
                    if (!isValidImage(imagePath)) {
                        SdkUtils.log("SdkShareActivity", "图片地址不合法");
                        notifyResult(0, "传递的图片格式不正确，支持 png、jpg等常规格式");
                        close();
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else if (action == 2) {
                    Intent intent = new Intent();
                    intent.setClass(FBShareActivity.this, PictureListActivity.class);
                    intent.putExtra("source", "SdkShareActivity");
                    // Request code 10 is answered by the branch below.
                    startActivityForResult(intent, 10);
                }
            } else {
                notifyResult(0, "用户未授权存取权限");
                close();
            }
        }
        if (10 == requestCode) {
            // Only a non-empty bitmaps extra continues the share; backing out of the picker, or
            // returning no path, is reported as a cancel (2).
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("bitmaps"))) {
                imagePath = data.getStringExtra("bitmaps");
                handler.sendEmptyMessage(1);
            } else {
                notifyResult(2, "用户取消操作");
                close();
            }
        } else if (loginManager != null) {
            loginManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clearing the helper stops result forwarding after destruction; loginAndShare creates a
        // new one if it is called again.
        loginManager = null;
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
        super.onDestroy();
    }

    public void shareLink() {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        if (!TextUtils.isEmpty(link)) {
            builder.setContentUrl(Uri.parse(link));
        }
        ShareLinkContent content = builder.build();
        // When the dialog cannot show link content automatically, it falls back to the feed mode;
        // an empty link gives content without a URL.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        } else {
            shareDialog.show(content, ShareDialog.Mode.FEED);
        }
    }

    /** 先确保FB登录，再分享 */
    private void loginAndShare() {
        if (loginManager == null) {
            loginManager = new FacebookLoginHelper();
        }
        // The listener is replaced on each call and points back at this screen, so a login started
        // here reports to doShare or close.
        loginManager.setListener(new ShareLoginListener(this));
        if (loginManager.isLoggedIn()) {
            doShare();
        } else {
            loginManager.login(this);
        }
    }

    /** 已然登录FB了，现在可以继续分享图片/链接 */
    private void doShare() {
        // The overlay stays up until close hides it, covering the screen while the dialog or the
        // login runs.
        setLoadingVisible(true);
        if (action == 1 || action == 2) {
            sharePhoto();
        } else {
            shareLink();
        }
    }

    private void sharePhoto() {
        // Only a null path is rejected here; action 1 paths were checked by isValidImage and
        // action 2 paths are non-empty picker results.
        if (imagePath == null) {
            SdkUtils.logWarn("SdkShareActivity", "Don't image , don't share");
            notifyResult(0, "图片地址不能为空");
            close();
            return;
        }

        // A photo share is refused unless the Facebook app package is installed, and the user gets
        // a toast explaining why.
        if (!SdkUtils.isAppInstalled(this, "com.facebook.katana")) {
            SdkUtils.log("SdkShareActivity", "没有安装FB，无法分享图片");
            SdkUtils.showToast(this, R.string.sdk_share_notapp);
            notifyResult(0, "分享图片必须安装FB客户端");
            close();
            return;
        }

        shareBitmap = BitmapFactory.decodeFile(imagePath);
        SharePhoto photo = new SharePhoto.Builder().setBitmap(shareBitmap).setUserGenerated(true).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

        // The dialog is checked again for photo support, and the share fails with code 0 if it
        // cannot show the content.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(content);
        } else {
            SdkUtils.logWarn("SdkShareActivity", "没有安装FB，无法分享图片");
            notifyResult(0, "分享图片必须安装FB客户端");
            close();
        }
    }


    /**
     * Every terminal path goes through here, so the overlay is hidden before the screen finishes.
     */
    private void close() {
        setLoadingVisible(false);
        finish();
    }

    /**
     * The first argument tells photo shares (1, for actions 1 and 2) from link shares (2); for
     * example, cancelling the picker sends (1, 2, message). Neither receiver is called when
     * sdkInterface is null.
     */
    private void notifyResult(int result /* 0-失败；-1-成功；2-取消分享（未分享）*/, String message) {
        if (SdkState.sdkInterface != null) {
            SdkState.sdkInterface.fbShareCallback(action == 1 || action == 2 ? 1 : 2, result, message);
            SdkUtils.notifyFbShare(action == 1 || action == 2 ? 1 : 2, result, message);
        } else {
            SdkUtils.logWarn("SdkShareActivity", "SDKInterface 未初始化，无法回调fbRequestCallback。");
        }
    }

    private void onShared(String postId) {
    }

    /**
     * Static, and holding the screen only weakly, so a pending delayed message does not keep a
     * finished screen alive; messages are dropped once it has been collected. Message 1 starts
     * login-and-share and message 2 closes the screen.
     */
    public static class ShareHandler extends Handler {

        private WeakReference<FBShareActivity> activityRef;

        public ShareHandler(FBShareActivity activity) {
            activityRef = new WeakReference<FBShareActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FBShareActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.loginAndShare();
                        break;
                    case 2:
                        activity.close();
                        break;
                }
            }
        }
    }

    private class ShareLoginListener implements FacebookLoginHelper.LoginListener {
        private WeakReference<FBShareActivity> activityRef;

        ShareLoginListener(FBShareActivity activity) {
            activityRef = new WeakReference<FBShareActivity>(activity);
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // A successful login moves straight on to building and showing the share.
            activityRef.get().doShare();
        }

        @Override
        public void onCancel() {
            SdkUtils.log("SdkShareActivity", "============FB login onCancel()");
            // A cancelled login is reported as a cancel (2) and a failed one as a failure (0), and
            // both close the screen without sharing.
            notifyResult(2, "用户取消登录操作，不能分享");
            activityRef.get().close();
        }

        @Override
        public void onError(FacebookException error) {
            SdkUtils.log("SdkShareActivity",  error.getMessage() + "============FB login onError()");
            notifyResult(0, "用户登录失败，不能分享");
            activityRef.get().close();
        }
    }
}
