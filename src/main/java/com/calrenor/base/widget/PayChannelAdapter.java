/*
 * Lists payment channels in a RecyclerView and starts a payment when one is tapped. bindItem fills
 * each row with the channel icon, pay way name, game coins, and currency with amount. It also
 * attaches a listener that passes the tapped view and that row's PayInfoDetail to startPayOrder on
 * the hosting activity. Every row uses the same layout whatever its view type.
 */
package com.calrenor.base.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.activity.PayGameShopActivity;
import com.calrenor.activity.R;
import com.calrenor.base.entity.PayInfoDetail;
import com.calrenor.base.utils.SdkUtils;

import java.util.List;

/**
 * @Package：com.calrenor.base.widget
 * @ClassName: PayChannelAdapter
 */
public class PayChannelAdapter extends
		RecyclerView.Adapter {
	private List<PayInfoDetail> items;
	private PayGameShopActivity activity;

	public PayChannelAdapter(final Activity activity,
			final List<PayInfoDetail> listItems) {
		// The activity must be a PayGameShopActivity, or this cast throws ClassCastException.
		this.activity = (PayGameShopActivity) activity;
		this.items = listItems;
	}

	public void bindItem(PayChannelViewHolder holder, int position) {
		final PayInfoDetail payInfo = items.get(position);
		// The icon is found by name in package com.calrenor.activity, e.g. pay_way "abc" gives
		// "sdk_payway_abc". It is decoded again on every bind.
		final int pay_img_id = SdkUtils.getResourceId("com.calrenor.activity", "drawable",
				"sdk_payway_" + payInfo.pay_way);
		Bitmap bitmap = BitmapFactory.decodeResource(holder.iconView
				.getResources(), pay_img_id);
		holder.iconView.setImageBitmap(bitmap);
		holder.payWayText.setText(payInfo.pay_way);
		holder.coinsText.setText(payInfo.game_coins);
		// Currency and amount are joined by one space, e.g. "USD" and "4.99" show as "USD 4.99".
		holder.currencyText.setText(payInfo.currency + " " + payInfo.amount);
		// A new listener is set on each bind, so it always carries the item most recently bound to
		// this holder.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				activity.startPayOrder(view, payInfo);
			}
		});
	}

	/**
	 * viewType is not used.
	 */
	public PayChannelViewHolder createItemHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.sdk_paychannel_game_item, parent, false);
		return new PayChannelViewHolder(v);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return (items != null) ? items.size() : 0;
	}

	/**
	 * Caches the row's views, found once per inflated layout, so bindItem skips findViewById.
	 */
	static class PayChannelViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout itemLayout;
		ImageView iconView;
		TextView payWayText;
		TextView coinsText;
		TextView currencyText;

		PayChannelViewHolder(View itemView) {
			super(itemView);
			itemLayout = (RelativeLayout) itemView
					.findViewById(R.id.sdk_paychannel_game_item);
			iconView = (ImageView) itemView
					.findViewById(R.id.sdk_paychannel_game_item_img);
			payWayText = (TextView) itemView
					.findViewById(R.id.sdk_paychannel_game_payway_name);
			coinsText = (TextView) itemView
					.findViewById(R.id.sdk_paychannel_game_coinsoriginal);
			currencyText = (TextView) itemView
					.findViewById(R.id.sdk_paychannel_game_currency_original);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only creates PayChannelViewHolder.
		bindItem((PayChannelViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return createItemHolder(parent, viewType);
	}
}
