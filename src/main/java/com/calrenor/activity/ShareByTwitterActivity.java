/*
 * Shares an image path, a link and text from the intent extras to Twitter. If an image is given,
 * storage permission is requested first under code 65534; the flow then opens LoginByTwitter under
 * code 65000, and only a RESULT_OK from that login leads to sharing. Sharing uses TweetComposer
 * when the Twitter app is installed, and otherwise the in-app ComposerActivity with the session
 * stored in SdkState. Every outcome ends by finishing this activity.
 */
package com.calrenor.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calrenor.GoldSdk;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareByTwitterActivity extends BaseActivity {

    /**
     * Read from the extras "share_img_url", "share_link" and "share_text"; each may be null or
     * empty, and every use checks that first.
     */
    String imagePath, linkUrl, text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePath = getIntent().getStringExtra("share_img_url");
        linkUrl = getIntent().getStringExtra("share_link");
        text = getIntent().getStringExtra("share_text");
        // Storage permission is needed only when there is an image to attach; both branches end up
        // opening the Twitter login.
        if (!TextUtils.isEmpty(imagePath)) {
            GoldSdk.checkPermissions(this, 65534, "android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.sdk_permissions_storage));
        } else {
            Intent intent = new Intent();
            intent.setClass(ShareByTwitterActivity.this, LoginByTwitter.class);
            startActivityForResult(intent, 65000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65000) {
            // Any result other than RESULT_OK closes the activity without sharing.
            if (resultCode == RESULT_OK) {
                shareToTwitter();
            } else if (resultCode == 2) {
                finish();
            } else {
                finish();
            }
        }
        // The two request codes differ, so at most one of these blocks acts on a given result.
        if (requestCode == 65534) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.setClass(ShareByTwitterActivity.this, LoginByTwitter.class);
                startActivityForResult(intent, 65000);
            } else {
                finish();
            }
        }
    }

    private void shareToTwitter() {

        if (SdkUtils.isAppInstalled(this, "com.twitter.android")) {
            final TweetComposer.Builder builder = new TweetComposer.Builder(this);
            // The image is attached only when getImageUri produces a content URI; otherwise the
            // tweet goes out with text and link alone.
            if (!TextUtils.isEmpty(imagePath)) {
                Uri uri = getImageUri(new File(imagePath));
                if (uri != null) {
                    builder.image(uri);
                }
            }
            if (!TextUtils.isEmpty(text)) {
                builder.text(text);
            }
            // A malformed link is logged and left out, and the composer still opens with the text
            // and image.
            try {
                if (!TextUtils.isEmpty(linkUrl)) {
                    builder.url(new URL(linkUrl));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            builder.show();
            finish();
        } else {
            // This fallback path needs the Twitter session from SdkState, and it adds only the
            // image and text, never the link.
            ComposerActivity.Builder builder = new ComposerActivity.Builder(this);
            builder.session(SdkState.twitterSession).createIntent();
            if (!TextUtils.isEmpty(imagePath)) {
                Uri uri = getImageUri(new File(imagePath));
                if (uri != null) {
                    builder.image(uri);
                }
            }
            if (!TextUtils.isEmpty(text)) {
                builder.text(text);
            }
            startActivity(builder.createIntent());
            finish();
        }
    }

    public Uri getImageUri(File imgFile) {
        if (imgFile != null && imgFile.isFile()) {
            String path = imgFile.getAbsolutePath();
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=?",
                    new String[]{path}, null);
            // The cursor is closed on both branches before any return.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (imgFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATA, path);
                    return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }
}
