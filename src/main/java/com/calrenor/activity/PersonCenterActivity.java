/*
 * Personal-center screen that shows the current user from SdkState and a menu of account actions.
 * Each onResume refreshes the header and rebuilds the menu from scratch, so changes made in child
 * screens appear on return. Menu entries carry a numeric id set in loadMenuItems; populateMenu
 * binds each row's click to onMenuItemClick, which debounces the click and dispatches on that id.
 * Child screens started with request codes 65535 (switch account) and 65533 (bind) report back
 * through onActivityResult. A result there can close this screen or trigger a game reload.
 */
package com.calrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.base.entity.ThirdPartyLoginTypes;
import com.calrenor.base.utils.BitmapUtils;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 个人中心
 */
public class PersonCenterActivity extends BaseActivity {

	/**
	 * One menu row. id routes the click. iconName is a drawable name resolved at runtime. title
	 * and noticeResId are string resources, and a noticeResId of 0 shows no notice. showTag is
	 * never set in loadMenuItems, so tags stay hidden.
	 */
	class MenuEntry {
		int id;
		String iconName;
		int title;
		int noticeResId;
		boolean showTag;
	}

	/**
	 * Together with lastClickedId, this lets onMenuItemClick ignore a repeat click on the same row
	 * within one second.
	 */
	private long lastClickTime = 0;
	private int lastClickedId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.sdk_pcenter);
		setHeaderIcons(R.drawable.sdk_common_head_sysback, 0, null);
		setTitle(getString(R.string.sdk_pcenter_notice_2));
		setLoadingVisible(false);
	}

	private void refreshUserInfo() {
		TextView uidTextView = (TextView) findViewById(R.id.sdk_pcenter_uid);
		TextView codeTextView = (TextView) findViewById(R.id.sdk_pcenter_nick);
		TextView logoTextView = (TextView) findViewById(R.id.sdk_pcenter_pic);
		if (SdkState.currentUser != null) {
			uidTextView.setText("UID:" + SdkState.currentUser.uid);
			// Third-party accounts show a logo whose drawable name is built from the platform, so
			// platform "google" looks up "sdk_common_logo_google", and the header shows the
			// username. Other accounts get the default logo and a fixed string.
			if (ThirdPartyLoginTypes.isThirdPartyLogin(SdkState.currentUser.platform)) {
				logoTextView.setBackgroundResource(SdkUtils.getResourceId("com.calrenor.activity",
						"drawable", "sdk_common_logo_" + SdkState.currentUser.platform));
				codeTextView.setText(SdkState.currentUser.username);
			} else {
				logoTextView.setBackgroundResource(R.drawable.sdk_common_logo);
				codeTextView.setText(getString(R.string.sdk_pcenter_notice_10));
			}
		}
		// The header opens the bind screen only when SdkUtils.isConnected() returns false. The
		// listener is re-attached on every resume while that stays false.
		if (!SdkUtils.isConnected()) {
			LinearLayout userinfo = (LinearLayout) findViewById(R.id.sdk_pcenter_personalinfos);
			userinfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PersonCenterActivity.this, PersonalInfoActivity.class);
					// Request code 65533 makes onActivityResult check the returned "from" extra.
					startActivityForResult(intent, 65533);
				}
			});
		}
	}

	private void loadMenuItems() {
		List<MenuEntry> entries = new ArrayList<MenuEntry>();

		// Row order follows these checks: anonymous users get id 1; email users get ids 3 and 5;
		// the switch-account row (id 2) needs the server switch; pay history (id 4) is always
		// last. An email user with switching on gets [3, 5, 2, 4].
		if (SdkState.currentUser != null && "anonymous".equalsIgnoreCase(SdkState.currentUser.platform)) {
			MenuEntry entry = new MenuEntry();
			entry.id = 1;
			entry.iconName = "sdk_pcenter_item_1";
			entry.title = R.string.sdk_pcenter_notice_11;
			entry.noticeResId = 0;
			entries.add(entry);
		}

		if (SdkState.currentUser != null && "email".equalsIgnoreCase(SdkState.currentUser.platform)) {
			MenuEntry entry = new MenuEntry();
			entry.id = 3;
			entry.iconName = "sdk_pcenter_item_1";
			entry.title = R.string.sdk_pcenter_notice_12;
			entry.noticeResId = 0;
			entries.add(entry);
		}
		if (SdkState.currentUser != null && "email".equalsIgnoreCase(SdkState.currentUser.platform)) {
			MenuEntry entry = new MenuEntry();
			entry.id = 5;
			entry.iconName = "sdk_pcenter_item_5";
			entry.title = R.string.sdk_pcenter_notice_13;
			entry.noticeResId = 0;
			entries.add(entry);
		}

		if (SdkState.currentUser != null && SdkState.controlInfo != null && SdkState.controlInfo.getSwitching_onoff_control()) {
			MenuEntry entry = new MenuEntry();
			entry.id = 2;
			entry.iconName = "sdk_pcenter_item_2";
			entry.title = R.string.sdk_head_title_changeuser;
			entry.noticeResId = 0;
			entries.add(entry);
		}

		// Added unconditionally, so the list from loadMenuItems is never empty.
		MenuEntry payHistoryEntry = new MenuEntry();
		payHistoryEntry.id = 4;
		payHistoryEntry.iconName = "sdk_pcenter_item_4";
		payHistoryEntry.title = R.string.sdk_pcenter_notice_4;
		payHistoryEntry.noticeResId = 0;
		entries.add(payHistoryEntry);

		populateMenu(entries);
	}

	private void populateMenu(List<MenuEntry> items) {
		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.sdk_pcenter_fuc);
		// With no items the whole menu container is hidden.
		if (items == null || items.size() <= 0) {
			menuLayout.setVisibility(View.GONE);
			return;
		}

		if (menuLayout.getChildCount() > 0) {
			// onResume rebuilds the menu each time, so old rows are removed first to avoid
			// duplicates.
			menuLayout.removeAllViews();
		}

		for (int i = 0, size = items.size(); i < size; ++i) {
			// A 1dp divider (scaled by screen density) goes above the first row only.
			if (i == 0) {
				LinearLayout divider = new LinearLayout(getApplicationContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BitmapUtils.dimensionToPixels(1.0f, getResources().getDisplayMetrics().density));
				divider.setLayoutParams(lp);
				divider.setBackgroundResource(R.color.sdk_color_list_divider_e0e0e0);
				menuLayout.addView(divider);
			}

			final MenuEntry menuItem = items.get(i);
			View layout = getLayoutInflater().inflate(R.layout.sdk_pcenter_fuc_item, null);
			TextView iconView = (TextView) layout.findViewById(R.id.sdk_pcenter_fuc_item_img);
			TextView titleView = (TextView) layout.findViewById(R.id.sdk_pcenter_fuc_item_title);
			TextView noticeView = (TextView) layout.findViewById(R.id.sdk_pcenter_fuc_item_notice);
			TextView tagView = (TextView) layout.findViewById(R.id.sdk_pcenter_fuc_item_tag);

			if (!TextUtils.isEmpty(menuItem.iconName)) {
				iconView.setBackgroundResource(SdkUtils.getResourceId("com.calrenor.activity", "drawable", menuItem.iconName));
			}
			titleView.setText(getString(menuItem.title));
			if (menuItem.noticeResId != 0) {
				noticeView.setText(getString(menuItem.noticeResId));
			} else {
				noticeView.setText("");
			}
			if (menuItem.showTag) {
				tagView.setVisibility(View.VISIBLE);
			} else {
				tagView.setVisibility(View.GONE);
			}
			// The click listener uses the captured entry's id, not this tag.
			layout.setTag(menuItem.id);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMenuItemClick(menuItem.id);
				}
			});
			menuLayout.addView(layout);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUserInfo();
		loadMenuItems();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful switch from either login screen (both use 65535) closes the personal center
		// too.
		if (requestCode == 65535 && resultCode == RESULT_OK) {
			finish();
		} else if (requestCode == 65533 && data != null) {
			// Only a bind result marked "bind-to-switch" triggers the reload path. Other results
			// from the bind screen are ignored.
			if ("bind-to-switch".equalsIgnoreCase(data.getStringExtra("from"))) {
				handleBindResult();
			}
		}
	}

	private void handleBindResult() {
		// When game reload is disabled the screen just closes. Otherwise it reports RESULT_OK,
		// completes login and asks the game to reload if an SDK interface is registered.
		if (SdkUtils.isGameReloadDisabled()) {
			finish();
		} else {
			setResult(RESULT_OK);
			SdkUtils.onLoginCompleted();
			if (SdkState.sdkInterface != null) {
				SdkState.sdkInterface.reloadGame(SdkUtils.getReloadData());
				SdkUtils.notifyReloadGame();
			}
			finish();
		}
	}

	void onMenuItemClick(int id) {
		long now = Calendar.getInstance().getTimeInMillis();
		// For example, a click on row 4 at 0 ms followed by another on row 4 at 600 ms is dropped.
		// A click on a different row, or on row 4 after 1000 ms, goes through.
		if (now - lastClickTime < 1000 && lastClickedId == id) {
			return;
		}
		lastClickTime = now;
		lastClickedId = id;
		// Without a current user no action can run, so a network-error toast is shown and the
		// screen closes.
		if (SdkState.currentUser == null) {
			SdkUtils.showToast(this, getString(R.string.sdk_common_net_exception));
			finish();
			return;
		}
		switch (id) {
			case 1:
				startActivityForResult(new Intent(getApplicationContext(), PersonalInfoActivity.class), 65533);
				break;
			case 2:
				// Switching opens the login history screen when the history switch is on, and
				// otherwise the login screen with uitype "4". Both use 65535, so a RESULT_OK from
				// either closes this screen.
				if (SdkState.controlInfo != null && SdkState.controlInfo.getHistory_user_onoff_control()) {
					startActivityForResult(new Intent(getApplicationContext(), LoginHistoryActivity.class),
							65535);
				} else {
					startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class).putExtra("uitype", "4"),
							65535);
				}
				break;
			case 3:
				startActivity(new Intent(getApplicationContext(), PersonalSafeActivity.class));
				break;
			case 4:
				startActivity(new Intent(getApplicationContext(), PayHistoryActivity.class));
				break;
			case 5:
				startActivity(new Intent(getApplicationContext(), UserModifyActivity.class));
				break;
		}
	}

}
