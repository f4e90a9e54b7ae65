package com.calrenor.base.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.calrenor.base.utils.SdkUtils;

import java.util.List;

/**
 * Adapter should be extended when data source is paged one class can be
 * extended and have to implement all the abstract methods
 * 
 * @Package：com.calrenor.base.widget
 * @ClassName: PagedAdapter
 */
public abstract class PagedAdapter<T> extends BaseAdapter {
	public List<T> items;
	public int pages = 1;
	public int totalPages = 1;
	protected LinearLayout footerLayout;
	protected Activity activity;
	protected int loadingLayoutId;
	protected int endLayoutId;

	/**
	 * Adapter for List View
	 * 
	 * @param activity
	 *            Activity of the list
	 * @param listItems
	 *            List items
	 */
	public PagedAdapter(final Activity activity, final List<T> listItems,
			int pages_, LinearLayout footerLayout_) {
		this.activity = activity;
		this.items = listItems;
		this.pages = pages_;
		this.footerLayout = footerLayout_;
	}

	@Override
	public T getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as 0 rows.
		return (items != null && items.size() > 0) ? items.size() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The footer changes only while the last item's view is being built. If pages equals
		// totalPages, the end view is shown; otherwise loadMore runs and the loading view is
		// shown. The last row can be rebuilt, so loadMore may run more than once for the same
		// page.
		if (items.size() - 1 == position) {
			if (pages == totalPages) {
				if (footerLayout != null) {
					footerLayout.removeAllViews();
					// A layout id of 0 leaves the footer empty, because it was cleared just above.
					if (endLayoutId != 0) {
						View loadView = SdkUtils.createEndView(activity, endLayoutId);
						footerLayout.addView(loadView, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
					}
				}
			} else {
				loadMore();
				if (footerLayout != null) {
					footerLayout.removeAllViews();
					if (loadingLayoutId != 0) {
						View loadView = SdkUtils.createLoadingView(activity, loadingLayoutId);
						footerLayout.addView(loadView, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
					}
				}
			}
		}

		// The row view is built whether or not the footer changed.
		return createItemView(position, convertView, parent);
	}

	/**
	 * Create view for rendering on screen, this method is called from getView
	 * to give a callback for the activity, gets passed various params pertinent
	 * to view rendering
	 * 
	 * @param position
	 *            index of the item that needs an view.
	 * @param view
	 *            reusable view to be used if not null.
	 * @param parent
	 *            Parent ViewGroup for view needs to be attached.
	 * @return return the view to be used for rendering on the screen
	 */
	public abstract View createItemView(final int position, final View view,
			final ViewGroup parent);

	/**
	 * Implement your paging logic in this method
	 */
	public abstract void loadMore();
}
