/*
 * A ListView in which a downward drag at the top becomes pull-to-refresh, and a footer tap or a
 * scroll that stops on the footer becomes load-more. onTouchEvent grows the header content's
 * height with the finger. On release it either snaps the header to the threshold and calls
 * onRefresh, or collapses it. mRefreshing and mLoadingMore stay set until the caller calls
 * stopRefresh or stopLoadMore. While set, they block another refresh or another load.
 * setHasMoreData(false) makes startLoadMore return at once.
 */
package com.peldaro.campusheadlines.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldaro.campusheadlines.R;

/**
 * 下拉刷新、上拉加载更多的ListView。刷新头是列表的第0项(调用者的数据从第1项开始),
 * 加载更多的footer在列表末尾:点击它或滚动到最后一项时加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Finger travel is divided by this ratio. For example, 90 px of drag grows the header by
     * (int)(90 / 1.8) = 50 px.
     */
    private static final float OFFSET_RATIO = 1.8f;// 下拉阻尼

    private IXListViewListener mListener;
    /**
     * -1 means no position is recorded. It is reset on release so the next gesture does not use a
     * stale position.
     */
    private float mLastY = -1;

    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    /**
     * The release threshold is 60 dp in pixels, for example 180 px at density 3. A header at least
     * this tall refreshes on release.
     */
    private int mHeaderHeight;
    private boolean mRefreshing;

    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    private boolean mLoadingMore;
    private boolean mHasMoreData = true;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View header = LayoutInflater.from(context).inflate(R.layout.vw_header, this, false);
        mHeaderContent = header.findViewById(R.id.header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.header_hint_text);
        mHeaderTime = (TextView) header.findViewById(R.id.header_hint_time);
        mHeaderProgress = (ProgressBar) header.findViewById(R.id.header_progressbar);
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // Added as a non-selectable header, so it is list position 0 and the caller's rows start
        // at 1.
        addHeaderView(header, null, false);

        View footer = LayoutInflater.from(context).inflate(R.layout.vw_footer, this, false);
        mFooterHint = (TextView) footer.findViewById(R.id.footer_hint_text);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.footer_progressbar);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer is the last position, so getCount() - 1 in onScrollStateChanged refers to it.
        addFooterView(footer, null, false);

        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setRefreshTime(String time) {
        // Prefixes the caller's time string with the header_hint_refresh_time resource text.
        mHeaderTime.setText(getContext().getString(R.string.header_hint_refresh_time) + time);
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderProgress.setVisibility(View.INVISIBLE);
            mHeaderHint.setText(R.string.header_hint_refresh_normal);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        mLoadingMore = false;
        mFooterProgress.setVisibility(View.GONE);
        // Restores the footer hint to the resource that matches the current mHasMoreData.
        mFooterHint.setText(mHasMoreData ? R.string.footer_hint_load_normal : R.string.footer_hint_load_no_more);
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        // While a load runs, the footer keeps its loading text, and stopLoadMore shows the new
        // value afterwards.
        if (!mLoadingMore) {
            mFooterHint.setText(hasMoreData ? R.string.footer_hint_load_normal : R.string.footer_hint_load_no_more);
        }
    }

    private int getHeaderHeight() {
        // The header's visible height is whatever its content's layout params hold. That is the
        // value the drag handling reads and writes.
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Clamped at 0, so an upward drag larger than the header never gives a negative height.
        mHeaderContent.getLayoutParams().height = Math.max(height, 0);
        mHeaderContent.requestLayout();
    }

    private void startLoadMore() {
        // Ignored while a load runs, when there is no more data, or when no listener is set. The
        // loading state is entered only once per load.
        if (mLoadingMore || !mHasMoreData || mListener == null) {
            return;
        }
        mLoadingMore = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterHint.setText(R.string.header_hint_refresh_loading);
        mListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a recorded position, this event's own Y is used, so the first delta of such a
        // gesture is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // 在顶部下拉:刷新头随手指变高
                if (!mRefreshing && isAtTop() && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
                    mHeaderHint.setText(getHeaderHeight() >= mHeaderHeight
                            ? R.string.header_hint_refresh_ready : R.string.header_hint_refresh_normal);
                }
                break;
            // Every action other than down and move lands here, including up and cancel.
            default:// 松手
                mLastY = -1;
                if (!mRefreshing && getHeaderHeight() > 0) {
                    // A refresh also needs a listener. Without one, even a header past the
                    // threshold collapses.
                    if (getHeaderHeight() >= mHeaderHeight && mListener != null) {
                        mRefreshing = true;
                        mHeaderProgress.setVisibility(View.VISIBLE);
                        mHeaderHint.setText(R.string.header_hint_refresh_loading);
                        // Snaps to exactly the threshold height, so the header stays visible at a
                        // fixed size while refreshing.
                        setHeaderHeight(mHeaderHeight);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // The event still goes to ListView, so normal scrolling keeps working during a pull.
        return super.onTouchEvent(ev);
    }

    // 列表在顶部:刷新头是第一个可见项,或高度为0的刷新头被排在上方而第1项的顶边正好露出
    // (非触摸模式下ListView会把选中项即第1项排在最上面)
    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                || (getFirstVisiblePosition() == 1 && getChildCount() > 0 && getChildAt(0).getTop() >= 0);
    }

    // 滚动停在最后一项时加载更多(下拉刷新松手时不算)
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and the footer, so this fires when the footer is the last
        // visible position.
        if (scrollState == SCROLL_STATE_IDLE && !mRefreshing && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * onRefresh is called on release past the threshold, and onLoadMore from startLoadMore. The
     * implementer ends each state with stopRefresh or stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
