/*
 * ListView with pull-to-refresh at the top and automatic paging at the bottom. The header starts
 * hidden by a negative top padding equal to its measured height, and touch events drive a small
 * state machine that resizes it: 0 idle, 1 pull to refresh, 2 release to refresh, 3 refreshing.
 * The footer triggers OnLoadListener when scrolling stops with the footer visible. onLoadComplete
 * and setResultSize then tell the view whether more pages exist. After a refresh, callers must
 * call onRefreshComplete or setLastUpdate to hide the header again.
 */
package autolistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrebex.R;

/**
 * 自动加载、下拉刷新数据的ListView
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
    // 加载更多
    private View footerView;
    private LayoutInflater inflater;
    private TextView loadFullText, noDataText, moreText;
    private ProgressBar loadingProgress;
    /**
     * loadingMore blocks repeated load requests until onLoadComplete. lastPage, set only by
     * setResultSize, stops loading once a short or empty page arrives.
     */
    private boolean loadingMore, loadEnabled = true,
            lastPage;

    /**
     * A page exactly this size means more data may follow, and anything smaller marks the last
     * page.
     */
    private int pageSize = 10;

    private OnLoadListener loadListener;


    // 下拉刷新
    private View headerView;

    private TextView tipText, lastUpdateText;
    private ImageView arrowImage;
    private ProgressBar refreshProgress;
    private RotateAnimation rotateUp, rotateDown;

    /**
     * state holds the pull state from 0 to 3. startY is the touch-down y position, and
     * firstVisibleItem and scrollState are copied from the scroll callbacks for the touch logic.
     */
    private int state, startY, firstVisibleItem, scrollState;
    private int headerPaddingTop, headerHeight;

    private boolean pulling;

    private OnRefreshListener refreshListener;

    public AutoListView(Context context) {
        super(context);
        initViews(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }





    /**
     * Shows or hides the header by shifting only its top padding. A value of -headerHeight hides
     * it completely above the list.
     */
    private void setHeaderPadding(int top) {
        headerView.setPadding(headerView.getPaddingLeft(), top,
                headerView.getPaddingRight(), headerView.getPaddingBottom());
        headerView.invalidate();
    }

    private void initViews(Context context) {

        // The two 100 ms rotations flip the arrow between pointing down and up around its centre.
        // fillAfter keeps the final angle.
        rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setInterpolator(new LinearInterpolator());
        rotateUp.setDuration(100);
        rotateUp.setFillAfter(true);

        rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setInterpolator(new LinearInterpolator());
        rotateDown.setDuration(100);
        rotateDown.setFillAfter(true);

        inflater = LayoutInflater.from(context);
        footerView = inflater.inflate(R.layout.autolistview_footer, null);
        loadFullText = (TextView) footerView.findViewById(R.id.loadFull);
        noDataText = (TextView) footerView.findViewById(R.id.noData);
        moreText = (TextView) footerView.findViewById(R.id.more);
        loadingProgress = (ProgressBar) footerView.findViewById(R.id.loading);


        headerView = inflater.inflate(R.layout.autolistview_pull_to_refresh_header, null);
        arrowImage = (ImageView) headerView.findViewById(R.id.arrow);
        tipText = (TextView) headerView.findViewById(R.id.tip);
        lastUpdateText = (TextView) headerView.findViewById(R.id.lastUpdate);
        refreshProgress = (ProgressBar) headerView.findViewById(R.id.refreshing);
        // The original top padding is saved so the refreshing state can restore the header to its
        // natural position.
        headerPaddingTop = headerView.getPaddingTop();
        // The header has no parent yet, so it is measured by hand to learn its height before it is
        // hidden.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        setHeaderPadding(-headerHeight);
        // Passing false as the last argument makes the header and footer rows unselectable.
        addHeaderView(headerView, null, false);

        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    /**
     * Runs on every move while a pull is active. space is the drag distance since touch-down, and
     * the header's top padding follows it minus the header height. For example, with a header 60
     * high, a 100-pixel drag gives padding 40 and passes the 80 threshold for release to refresh.
     */
    private void handlePull(MotionEvent event) {
        if (pulling) {
            int tempY = (int) event.getY();
            int space = tempY - startY;
            int topPadding = space - headerHeight;
            switch (state) {
                case 0:// 未下拉
                    if (space > 0) {
                        state = 1;
                        updateHeaderState();
                    }
                    break;
                case 1:// 下拉可以刷新
                    setHeaderPadding(topPadding);
                    // Moving to state 2 needs the list to be in a touch scroll as well as the drag
                    // to exceed the header height plus 20.
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL && space > headerHeight + 20) {
                        state = 2;
                        updateHeaderState();
                    }
                    break;
                case 2:// 松开可刷新
                    setHeaderPadding(topPadding);
                    // Dragging back below the threshold returns to state 1, and dragging above the
                    // start point returns to state 0. State 0 hides the header again.
                    if (space > 0 && space < headerHeight + 20) {
                        state = 1;
                        updateHeaderState();
                    } else if (space <= 0) {
                        state = 0;
                        updateHeaderState();
                    }
                    break;
            }
        }
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A spec of 0 with mode 0 is unspecified, so MATCH_PARENT or WRAP_CONTENT width measures
        // freely. The height is exact only when the layout gives a fixed positive value.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void checkLoadMore(AbsListView view, int scrollState) {
        // 判断是否滚动到底部
        try {
            if (loadEnabled && scrollState == SCROLL_STATE_IDLE) {
                // A load starts only when the footer is the last visible row, no load is running
                // and the last page has not been reached. loadingMore is set before the callback
                // so that later idle events cannot start a second load.
                if (!loadingMore && view.getLastVisiblePosition() == view.getPositionForView(footerView) && !lastPage) {
                    loadingMore = true;
                    loadMore();
                }
            }
        } catch (Exception e) {
        }
    }

    private void updateHeaderState() {
        // Updates the header views to match state. State 0 hides the header and resets the arrow.
        // States 1 and 2 show the arrow and text and rotate the arrow down or up. State 3 shows
        // the progress bar at the original padding.
        switch (state) {
            case 0:
                setHeaderPadding(-headerHeight);
                tipText.setText(R.string.pull_to_refresh);
                refreshProgress.setVisibility(GONE);
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.mipmap.autolistview_pull_to_refresh_arrow);
                break;
            case 1:
                arrowImage.setVisibility(VISIBLE);
                tipText.setVisibility(VISIBLE);
                lastUpdateText.setVisibility(VISIBLE);
                refreshProgress.setVisibility(GONE);
                tipText.setText(R.string.pull_to_refresh);
                arrowImage.clearAnimation();
                arrowImage.setAnimation(rotateDown);
                break;
            case 2:
                arrowImage.setVisibility(VISIBLE);
                tipText.setVisibility(VISIBLE);
                lastUpdateText.setVisibility(VISIBLE);
                refreshProgress.setVisibility(GONE);
                tipText.setText(R.string.pull_to_refresh);
                tipText.setText(R.string.release_to_refresh);
                arrowImage.clearAnimation();
                arrowImage.setAnimation(rotateUp);
                break;
            case 3:
                setHeaderPadding(headerPaddingTop);
                refreshProgress.setVisibility(VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(GONE);
                tipText.setVisibility(GONE);
                lastUpdateText.setVisibility(GONE);
                break;
        }
    }

    /**
     * Only calls the listener, and does not change the header. The header returns to idle when
     * onRefreshComplete or setLastUpdate is called.
     */
    public void refresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setLastUpdate(final String time) {
        // Fills the lastUpdateTime string resource with the given time and then resets the header
        // to idle, which hides it.
        lastUpdateText.setText(getContext().getString(R.string.lastUpdateTime, time));
        // 重置头部状态
        state = 0;
        updateHeaderState();
    }

    /**
     * 动态加载数据
     */
    public void loadMore() {
        if (loadListener != null) {
            loadListener.onLoad();
        }
    }

    /**
     * 刷新成功
     */
    public void onRefreshComplete() {
        // Uses the current local time, so callers should call this when their refresh has
        // finished.
        setLastUpdate(DateUtils.getCurrentDateTime());
    }

    /**
     * 完成更多数据的更新
     */
    public void onLoadComplete() {
        // Allows the next scroll-to-bottom to start another load. It should be paired with
        // setResultSize so that lastPage matches the page just received.
        loadingMore = false;
    }

    public int getPageSize() {
        return pageSize;
    }

    public interface OnLoadListener {
        public abstract void onLoad();
    }


    public interface OnRefreshListener {
        public abstract void onRefresh();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        checkLoadMore(view, scrollState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A pull is only armed when the touch starts with the first row, which is the header,
            // at the top. Touches further down the list never start a pull.
            if (firstVisibleItem == 0) {
                pulling = true;
                startY = (int) event.getY();
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Releasing at state 1 cancels the pull. Releasing at state 2 moves to refreshing and
            // notifies the listener, and any other state is left as it is.
            if (state == 1) {
                state = 0;
                updateHeaderState();
            } else if (state == 2) {
                state = 3;
                updateHeaderState();
                refresh();
            }
            pulling = false;
            break;

        case MotionEvent.ACTION_MOVE:
            handlePull(event);
            break;
        }
        // The event is always passed on to ListView so normal scrolling still works during a pull.
        return super.onTouchEvent(event);
    }

    public void setLoadEnable(boolean flag) {
        loadEnabled = flag;
        // The footer is removed first so that enabling twice does not add a second copy.
        removeFooterView(footerView);
        if (flag) {
            addFooterView(footerView, null, false);
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        // Only the flag is reset. A footer removed by setLoadEnable(false) is not added back here.
        loadEnabled = true;
        this.loadListener = loadListener;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setResultSize(int resultSize) {
        // An empty page shows the no-data text. A short page shows the loaded-all text. A full
        // page keeps loading on and shows the progress bar with the more text. A size above
        // pageSize or below 0 matches no branch and leaves everything as it was.
        if (resultSize == 0) {
            lastPage = true;
            loadFullText.setVisibility(GONE);
            loadingProgress.setVisibility(GONE);
            moreText.setVisibility(GONE);
            noDataText.setVisibility(VISIBLE);
        } else if (resultSize > 0 && resultSize < pageSize) {
            lastPage = true;
            loadFullText.setVisibility(VISIBLE);
            loadingProgress.setVisibility(GONE);
            moreText.setVisibility(GONE);
            noDataText.setVisibility(GONE);
        } else if (resultSize == pageSize) {
            lastPage = false;
            loadFullText.setVisibility(GONE);
            loadingProgress.setVisibility(VISIBLE);
            moreText.setVisibility(VISIBLE);
            noDataText.setVisibility(GONE);
        }
    }
}
