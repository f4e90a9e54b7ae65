/*
 * Shows the order list and fills histories page by page. loadPage sets the loading flag, requests
 * PAGE_LIMIT orders, appends them, and records in the adapter's pages and totalPages how far it
 * got. While no load is running and the two counts differ, the scroll listener asks for page pages
 * + 1; endList stops paging by making them equal. A failed first page closes the screen, while a
 * later failure only ends the list.
 */
package com.calrenor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.entity.PayHistoryInfoDetail;
import com.calrenor.base.entity.PayHistoryPage;
import com.calrenor.base.utils.SdkUtils;
import com.calrenor.base.widget.PayHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's orders, a page of HttpService.fetchOrderList at a time. Scrolling to the end loads
 * the next page while the adapter's footer shows the loading view; a page shorter than the page
 * size is the last, and the footer then shows the end view.
 */
public class PayHistoryActivity extends BaseActivity {
    private static final String TAG = PayHistoryActivity.class.getSimpleName();
    /**
     * Page size sent with every fetchOrderList request.
     */
    static final int PAGE_LIMIT = 10;

    ListView listView;
    TextView emptyView;
    LinearLayout footerLayout;
    PayHistoryAdapter historyAdapter;
    final List<PayHistoryInfoDetail> histories = new ArrayList<>();
    /**
     * True from a request until its callback, so the scroll listener, which fires many times
     * during a scroll, starts at most one load at a time.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_pay_history);
        setHeaderIcons(R.drawable.sdk_common_head_sysback, 0, null);
        setTitle(R.string.sdk_pcenter_notice_4);
        listView = (ListView) findViewById(R.id.sdk_pay_history_listview);
        emptyView = (TextView) findViewById(R.id.sdk_pay_history_empty);
        footerLayout = new LinearLayout(this);
        // Added as a non-selectable last row; the adapter gets the same layout to switch between
        // its loading and end views.
        listView.addFooterView(footerLayout, null, false);
        historyAdapter = new PayHistoryAdapter(this, histories, 1, footerLayout);
        listView.setAdapter(historyAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer is the list's last row: once it shows, the next page is fetched.
                if (!loading && historyAdapter.pages != historyAdapter.totalPages
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Example: after page 2 has loaded, pages is 2, so reaching the footer
                    // requests page 3.
                    loadPage(historyAdapter.pages + 1);
                }
            }
        });
        setLoadingVisible(true);
        loadPage(1);
    }

    void loadPage(final int page) {
        loading = true;
        HttpService.getInstance().fetchOrderList(page, PAGE_LIMIT, new RequestCallback() {
            @Override
            public void onResult(Object object, String code, String msg) {
                if (isActivityDestroyed()) {
                    return;
                }
                // Cleared before the empty-page check, so reaching the end of the list also frees
                // the scroll listener.
                loading = false;
                setLoadingVisible(false);
                // No orders on this page (null): the list ends before it.
                PayHistoryPage historyPage = (PayHistoryPage) object;
                if (historyPage == null || historyPage.details == null || historyPage.details.isEmpty()) {
                    endList();
                    return;
                }
                // Appended, not replaced, so earlier pages stay in the list.
                histories.addAll(historyPage.details);
                // pages only advances after a non-empty page, so a failed or empty request for
                // page 3 leaves it at 2.
                historyAdapter.pages = page;
                historyAdapter.totalPages = historyPage.details.size() < historyPage.totalCount ? page : page + 1;
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String code, String msg) {
                // onError and onFailure both log and then share the same recovery.
                SdkUtils.logError(TAG, "fetchOrderList page " + page + ": " + code + " " + msg);
                onLoadFailed();
            }

            @Override
            public void onFailure(Exception e) {
                SdkUtils.logError(TAG, "fetchOrderList page " + page + ": " + e.getMessage());
                onLoadFailed();
            }
        });
    }

    /**
     * The destroyed check is done here once for both failure callbacks.
     */
    private void onLoadFailed() {
        if (isActivityDestroyed()) {
            return;
        }
        loading = false;
        setLoadingVisible(false);
        SdkUtils.showToast(getApplicationContext(), getString(R.string.sdk_common_net_exception));
        // Without a first page there is nothing to show.
        if (histories.isEmpty()) {
            finish();
            return;
        }
        endList();
    }

    /**
     * No more pages: the footer gets the end view, or with no orders at all the empty notice shows.
     */
    private void endList() {
        // Equal counts stop the scroll listener from asking for more pages.
        historyAdapter.totalPages = historyAdapter.pages;
        // Only when no order was ever loaded does the list give way to the empty notice.
        if (histories.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        historyAdapter.notifyDataSetChanged();
    }
}
