/*
 * Shows login history entries in a RecyclerView and starts a login when a row is tapped. Each
 * bound row shows a platform logo found by drawable name, the account name (or a fixed string for
 * anonymous entries) and a formatted login time. Tapping the row layout calls loginWithHistory on
 * the hosting activity with that entry. A second click listener on the inflated root reports the
 * tapped view and its position to itemClickListener when one is set.
 */
package com.calrenor.base.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.activity.LoginHistoryActivity;
import com.calrenor.activity.R;
import com.calrenor.base.entity.LoginHistory;
import com.calrenor.base.utils.DateUtils;
import com.calrenor.base.utils.SdkUtils;

import java.util.List;

/**
 * @Package：com.calrenor.base.widget
 * @ClassName: LoginHistoryAdapter
 */
public class LoginHistoryAdapter extends RecyclerView.Adapter {
	List<LoginHistory> items;
	public OnItemClickListener itemClickListener = null;

	LoginHistoryActivity activity;

	public LoginHistoryAdapter(final Activity activity,
			final List<LoginHistory> listItems) {
		// The activity must be a LoginHistoryActivity, or this cast throws ClassCastException.
		this.activity = (LoginHistoryActivity) activity;
		this.items = listItems;
	}

	// create the callback for item click
	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	@Override
	public int getItemCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createItemHolder only builds LoginHistoryViewHolder.
		bindItem((LoginHistoryViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	public void bindItem(LoginHistoryViewHolder holder, int position) {
		final LoginHistory loginHistory = items.get(position);
		holder.platformText
				.setBackgroundResource(SdkUtils.getResourceId("drawable",
						"sdk_common_logo_" + loginHistory.platform));
		if (loginHistory.platform.equalsIgnoreCase("anonymous"))
			holder.nameText
					.setText(activity.getString(R.string.sdk_pcenter_notice_10));
		else
			holder.nameText.setText(loginHistory.name);

		// time is stored in seconds; multiplying by 1000 gives milliseconds, e.g. "1500000000"
		// becomes 1500000000000. Non-numeric text throws NumberFormatException.
		Long time = Long.valueOf(loginHistory.time) * 1000;
		holder.timeText.setText(DateUtils.formatDateTime(activity, time));

		// If itemLayout is the inflated root, this listener replaces the one set in
		// createItemHolder, since a view keeps only one click listener.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.loginWithHistory(loginHistory);
			}
		});
	}

	/**
	 * itemClickListener gets the tapped row's adapter position from the RecyclerView.
	 */
	public LoginHistoryViewHolder createItemHolder(final ViewGroup parent,
			final int viewType) {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.sdk_login_history_item, parent, false);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (itemClickListener != null) {
					// parent is the RecyclerView passed to onCreateViewHolder, which is why this
					// cast holds.
					itemClickListener.onItemClick(view, ((RecyclerView) parent).getChildAdapterPosition(view));
				}
			}
		});
		SdkUtils.log("", "onCreateViewHolder");
		return new LoginHistoryViewHolder(v);
	}

	public static class LoginHistoryViewHolder extends RecyclerView.ViewHolder {
		TextView platformText;
		TextView nameText;
		TextView timeText;
		RelativeLayout itemLayout;

		public LoginHistoryViewHolder(View itemView) {
			super(itemView);
			itemLayout = (RelativeLayout) itemView
					.findViewById(R.id.sdk_login_history_item);
			platformText = (TextView) itemView
					.findViewById(R.id.sdk_login_history_item_platform);
			nameText = (TextView) itemView
					.findViewById(R.id.sdk_login_history_item_name);
			timeText = (TextView) itemView
					.findViewById(R.id.sdk_login_history_item_time);
		}
	}
}
