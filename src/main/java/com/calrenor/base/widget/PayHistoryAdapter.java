/*
 * Shows a paged list of payment history records, relying on PagedAdapter's footer handling with
 * this screen's loading and end layouts. createItemView reuses rows through a tag that holds their
 * text views. It fills each row with the order id, a locale-formatted price, a colored status
 * label, the pay way, coins with any rewards, and the order time. Numbers are formatted for the
 * language in AppConfig, and numeric fields that fail to parse fall back to raw text or zero.
 */
package com.calrenor.base.widget;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.activity.PayHistoryActivity;
import com.calrenor.activity.R;
import com.calrenor.base.entity.AppConfig;
import com.calrenor.base.entity.PayHistoryInfoDetail;
import com.calrenor.base.utils.DateUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * @Package：com.calrenor.base.widget
 * @ClassName: PayHistoryAdapter
 */
public class PayHistoryAdapter extends PagedAdapter<PayHistoryInfoDetail> {

	private PayHistoryActivity historyActivity;

	public PayHistoryAdapter(final Activity activity,
			final List<PayHistoryInfoDetail> listItems, int pages_,
			LinearLayout footerLayout_) {
		super(activity, listItems, pages_, footerLayout_);
		this.historyActivity = (PayHistoryActivity) activity;
		// Non-zero ids make PagedAdapter put these layouts in the footer when the last item is
		// shown.
		loadingLayoutId = R.layout.sdk_pay_history_loading;
		endLayoutId = R.layout.sdk_pay_history_end;
	}

	@Override
	public int getCount() {
		return (items != null && !items.isEmpty()) ? items.size() : 0;
	}

	@Override
	public View createItemView(final int position, View view, ViewGroup parent) {
		PayHistoryItemView itemView;
		if (view == null) {
			view = historyActivity.getLayoutInflater().inflate(
				R.layout.sdk_pay_history_item, null);
			itemView = new PayHistoryItemView();
			itemView.orderIdText = (TextView)view.findViewById(R.id.sdk_pay_history_item_orderid);
			itemView.priceText = (TextView)view.findViewById(R.id.sdk_pay_history_item_price);
			itemView.coinsText = (TextView)view.findViewById(R.id.sdk_pay_history_item_coins);
			itemView.payWayText = (TextView)view.findViewById(R.id.sdk_pay_history_item_payway);
			itemView.statusText = (TextView)view.findViewById(R.id.sdk_pay_history_item_orderstatus);
			itemView.timeText = (TextView)view.findViewById(R.id.sdk_pay_history_item_time);
			
			// The holder is stored on the view, so a recycled convertView skips the lookups and
			// takes the else branch.
			view.setTag(itemView);
		} else {
			itemView = (PayHistoryItemView) view.getTag();
		}

		PayHistoryInfoDetail payHistoryInfo = getItem(position);
		// The store trade number wins; the local order id is shown only when the trade number is
		// null or empty.
		itemView.orderIdText.setText(TextUtils.isEmpty(payHistoryInfo.store_trade_no) ? payHistoryInfo.local_order_id : payHistoryInfo.store_trade_no);
        // For example, language "en" formats 1234.5 as "1,234.5", and "de" formats it as
        // "1.234,5".
        NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale(AppConfig.getInstance().language));
		try {
			itemView.priceText.setText(payHistoryInfo.currency + numberFormat.format(Double.valueOf(payHistoryInfo.amount)));
		} catch (Exception e) {
			// Reached when amount is null or not a number; the currency and the raw amount are
			// joined without a space.
			itemView.priceText.setText(payHistoryInfo.currency + payHistoryInfo.amount);
		}
		
		String statusString = historyActivity.getString("10002".equals(payHistoryInfo.status) ? R.string.sdk_pay_history_11 : R.string.sdk_pay_history_12);
		// Status "10002" picks string 11 and the first color. Any other status, including null,
		// picks string 12 and the second color.
		statusString = ("10002".equals(payHistoryInfo.status) ? "<font color='#0183d5'>" : "<font color='#e06c0c'>") + statusString + "</font>";
		itemView.statusText.setText(Html.fromHtml(statusString));
		
		itemView.payWayText.setText(payHistoryInfo.pay_way);
		
		int rewards = 0;
		try {
			if(!TextUtils.isEmpty(payHistoryInfo.rewards))
				rewards = Integer.parseInt(payHistoryInfo.rewards);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		int gameCoins = 0;
		try {
			if(!TextUtils.isEmpty(payHistoryInfo.game_coins))
				gameCoins = Integer.parseInt(payHistoryInfo.game_coins);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// For example, game_coins "1000" and rewards "200" under "en" give "1,000   + 200". When
		// rewards is 0 or fails to parse, only the coins are shown.
		itemView.coinsText.setText(
				numberFormat.format(gameCoins)
				+ (rewards>0 ? ("   + " + numberFormat.format(rewards)) : ""));
		
		if(!TextUtils.isEmpty(payHistoryInfo.place_time)) {
			// place_time is in seconds and is multiplied into milliseconds for formatting.
			Long time = Long.valueOf(payHistoryInfo.place_time) * 1000;
			itemView.timeText.setText(DateUtils.formatDateTime(historyActivity, time));
		}
		
		return view;
	}

	@Override
	public void loadMore() {
	}

	static class PayHistoryItemView {
		TextView orderIdText;
		TextView priceText;
		TextView coinsText;
		TextView payWayText;
		TextView statusText;
		TextView timeText;
	}
}
