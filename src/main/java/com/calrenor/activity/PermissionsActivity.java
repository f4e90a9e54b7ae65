/*
 * Asks the system for a set of runtime permissions given in the launching intent and reports the
 * outcome as this activity's result. onCreate pairs each permission with its notice text, and
 * onResume requests whichever of them are still ungranted while needsPermissionRequest is true.
 * onRequestPermissionsResult then either finishes with a result or, for a permission the system
 * will no longer prompt for, shows a dialog that leads to the app settings page. The
 * needsPermissionRequest flag keeps the resume that follows each system dialog from asking again,
 * except after the settings button in the "init" flow.
 */
package com.calrenor.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calrenor.GoldSdkConstant;
import com.calrenor.base.entity.AppConfig;
import com.calrenor.base.utils.LocaleContextWrapper;
import com.calrenor.base.utils.SdkState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PermissionsActivity extends AppCompatActivity {
	public static final String TAG = PermissionsActivity.class.getSimpleName();

	/**
	 * Checked in onResume and starts true, so the first resume asks for permissions. Each denial
	 * path sets it false; only the settings button with type "init" sets it back to true, so that
	 * returning from settings checks again.
	 */
	private boolean needsPermissionRequest = true;
	/**
	 * Keys are the permissions to check, and values are the notice shown in the settings dialog. A
	 * permission listed twice keeps one key and the last notice.
	 */
	HashMap<String, String> permissionNotices = new HashMap<>();
	/**
	 * Only the value "init" changes behaviour, in the settings button of showSettingsDialog.
	 */
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Any exception here is printed and ignored, so the permission flow still runs.
			setRequestedOrientation(SdkState.screenOrientation);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] permissions = getIntent().getStringArrayExtra("permissions");
		String[] notice = getIntent().getStringArrayExtra("notice");
		type = getIntent().getStringExtra("type");
		// Below API 23 permissions are granted at install time, so the result is RESULT_OK with no
		// prompt.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			setResult(RESULT_OK);
			finish();
		} else if (permissions != null && permissions.length > 0) {
			// The notice array is read with the same index, so it is expected to be at least as
			// long as the permissions array.
			for (int i = 0; i < permissions.length; i++) {
				permissionNotices.put(permissions[i], notice[i]);
			}
		} else {
			// A null or empty permission list leaves nothing to request, which counts as success.
			setResult(RESULT_OK);
			finish();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestMissingPermissions(HashMap<String, String> permissionNotices) {
		// Only ungranted permissions are sent to the system. Request code 0 is the only code
		// onRequestPermissionsResult accepts. If every permission is already held, the activity
		// finishes with RESULT_OK without a prompt.
		List<String> missingPermissions = findUngrantedPermissions(permissionNotices);
		if (missingPermissions != null && missingPermissions.size() > 0) {
			ActivityCompat.requestPermissions(PermissionsActivity.this,
					missingPermissions.toArray(new String[missingPermissions.size()]), 0);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private List<String> findUngrantedPermissions(HashMap<String, String> permissionNotices) {
		// Returns an empty list, not null, when the map is null or empty.
		List<String> missingPermissions = new ArrayList<String>();
		if (permissionNotices != null && !permissionNotices.isEmpty()) {
			Set<String> permissions = permissionNotices.keySet();
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					missingPermissions.add(permission);
				}
			}
		}
		return missingPermissions;
	}

	/**
	 * Returns the first permission whose result is not granted, or "" when all are granted or the
	 * arrays are empty. For example, permissions [A, B] with results [GRANTED, DENIED] give B.
	 */
	private String findFirstDeniedPermission(String[] permissions, int[] grantResults) {
		String deniedPermission = "";
		for (int i = 0; i < grantResults.length; i++) {
			int result = grantResults[i];
			Log.d(TAG, "=========" + permissions[i] + ":" + result);
			if (result != PackageManager.PERMISSION_GRANTED) {
				deniedPermission = permissions[i];
				break;
			}
		}
		return deniedPermission;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode != 0) {
			return;
		}
		String deniedPermission = findFirstDeniedPermission(permissions, grantResults);
		if (!TextUtils.isEmpty(deniedPermission)) {
			boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(PermissionsActivity.this, deniedPermission);
			// A denied permission with no rationale to show means the system will not prompt for
			// it again, so only the settings page can grant it.
			if (!showRationale) {
				Log.d(TAG, "=========不再提示的权限：" + deniedPermission);
				showSettingsDialog(permissionNotices.get(deniedPermission));
				needsPermissionRequest = false;
			} else {
				// The user denied the permission but can still be asked, so the caller receives
				// RESULT_CANCELED.
				needsPermissionRequest = false;
				setResult(RESULT_CANCELED);
				finish();
			}
		} else if (grantResults.length == 0) {
			// An interrupted request delivers empty arrays, which counts as a cancel.
			needsPermissionRequest = false;
			setResult(RESULT_CANCELED);
			finish();
		} else {
			// Reached only when grantResults is non-empty and every entry is granted.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Locale-wrapped context built in onResume. The dialog reads its strings through it so they
	 * follow AppConfig's language rather than the device locale.
	 */
	Context appContext;

	private void showSettingsDialog(String notice) {

		// The layout is installed after show(), and the findViewById lookups below read views from
		// that layout.
		final AlertDialog dialog = new AlertDialog.Builder(PermissionsActivity.this).create();
		dialog.show();
		dialog.setContentView(R.layout.sdk_common_dialog_notitle);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by touch or back, so the user must press one of the two
		// buttons, and each button decides what happens next.
		dialog.setCancelable(false);

		((TextView) dialog.findViewById(R.id.sdk_common_dialog_title)).setText(appContext.getString(R.string.sdk_login_accredit_title));
		((TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_content)).setText(notice);
		TextView tv = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_sure);
		tv.setText(appContext.getResources().getString(R.string.sdk_permissions_setting));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
				// With "init" the activity stays open, so the next onResume asks again and
				// finishes with RESULT_OK if the permissions were granted in settings. Other types
				// finish at once with RESULT_FIRST_USER.
				if ("init".equals(type)) {
					needsPermissionRequest = true;
				} else {
					needsPermissionRequest = false;
					setResult(RESULT_FIRST_USER);
					finish();
				}
			}
		});
		tv = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_cancle);
		tv.setText(appContext.getResources().getString(R.string.sdk_common_btn_cancle));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				needsPermissionRequest = false;
				setResult(RESULT_CANCELED);
				dialog.dismiss();
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		String language = AppConfig.getInstance().language;
		// Falls back to the EN constant's name when no language is configured.
		appContext = LocaleContextWrapper.createForLanguage(getBaseContext(), TextUtils.isEmpty(language) ?
				GoldSdkConstant.Language.EN.name() : language);
		if (needsPermissionRequest) {
			requestMissingPermissions(permissionNotices);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
