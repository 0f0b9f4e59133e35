/*
 * Shows a two-part table: a fixed-width left column list and a right list that
 * HorizontalScrollCoveredView scrolls sideways, with optional top rows, headers and loading bars.
 * Each list is sized to its full content height, so the FeelEndScrollView does the vertical
 * scrolling for both halves. TableAdapter turns a subclass's getLeftView and getRightView into the
 * BaseAdapters the lists use. setTableAdapter must run before notifyDataSetChanged or
 * getTableViewHeight, which read mAdapter. Messages sent to mHandler and handled in obtainMsg
 * drive a hint animation of the right part and the end of pull-to-refresh.
 */
package com.elveza.android.fund.ui.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.RefreshableView;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;

import java.util.List;

/*
 * 列表
 * 左右两个 ListView
 * 若存在则 左上 or 右上 的 ListView
 * 上下滑动时，通过 ScrollView.scrollTo() 实现同时滚动
 */
public class TableView extends RelativeLayout implements RefreshableView.RefreshListener, HandlerInterface {
    
    /**
     * Linked in init through setConver; getRightPartWidth reports mCoverView's width, and the hint
     * animation scrolls mCoveredView.
     */
    private HorizontalScrollCoverView           mCoverView;
    private HorizontalScrollCoveredView         mCoveredView;
    
    
    /* 滑动显示＋动画 *******************************************************************/
    
    private static final int RIGHT_LIST_SCROLL_TO_RIGHT = 1078;//滑动到右边
    /**
     * Message code for each step of scrolling the right part back left, after the jump right;
     * FINISH_REFRESH ends pull-to-refresh, and all three are handled in obtainMsg.
     */
    private static final int RIGHT_LIST_SCROLL_TO_LEFT = 1079;
    public static final int FINISH_REFRESH=10077;
    /**
     * Horizontal distance still to scroll back, shared by the two hint messages: it is set to the
     * full overflow on the jump right, then lowered by 50 on each step.
     */
    private int moveHoOffset;
    /**
     * Visible while a hint is pending; rightListScrollToRight only starts the hint when it is
     * shown, and the jump right hides it.
     */
    private View mask;
    private Handler mHandler;
    /**
     * Row height in pixels; all position math uses a stride of this plus one, so 50 gives 51
     * pixels per row. It also sizes both progress bars.
     */
    private int mRowHeight = 50;
    private int mLeftPartWidth = 100;
    /**
     * Stays -1 until setRightPartActualWidth is called; any non-positive value leaves right cells
     * at their own width.
     */
    private int mRightPartActualWidth = -1;
    private ProgressBar mTopProgressBar;
    private ProgressBar mBottomProgressBar;
    /**
     * Null until setTableAdapter is called.
     */
    private TableAdapter mAdapter;
    private ListView mLeftListView;
    private ListView mLeftTopRow;
    private LinearLayout mLeftHeader;
    private ListView mRightListView;
    private ListView mRightTopRow;
    private LinearLayout mRightHeader;
    /**
     * Reports end reached, scroll changes and scroll finish to the listeners installed by this
     * class.
     */
    private FeelEndScrollView mScrollView;
    /**
     * Set from onReachEnd; 0 and 1 pick which scroll restore the change listener runs, and it
     * returns to -1 once a restore is used.
     */
    private int mLastEndReached = -1; // 上次触底类型
    private int mCacheDataCount = 0; // 与 加载条个数 相加即为 栏顶 item 序号
    /**
     * Only set by notifyDataSetChanged with isCache true; cleared when a restore runs.
     */
    private boolean notifyed = false; // 是否执行过  notifyDataSetChanged()
    private RefreshableView mRefreshableView;
    /**
     * May be null; onRefresh then only sets isFreshing.
     */
    private ScrollRefreshListener srListener;
    
    
    /*
     * 下拉刷新监听
     */
    public interface ScrollRefreshListener{
        /**
         * Called from onRefresh with this table, after isFreshing is set; call finishScrollRefresh
         * when the refresh is done.
         */
        public void onRefresh(TableView mRefreshableView);
    }
    
    
    /**
     * Keeps the default row height and left width and does not call setDragRefresh.
     */
    public TableView(Context context) {
        super(context);
        init(context);
    }
    
    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        if (attrs != null) {
            // Indexes 0 and 1 are the first two attributes of the TableView styleable, read as row
            // height and left width with defaults of 50 and 100 pixels. They must be read before
            // init, which sizes the progress bars and the left part from them.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.TableView, 0, 0);
            mRowHeight = a.getDimensionPixelSize(0, 50);
            mLeftPartWidth = a.getDimensionPixelSize(1, 100);
            a.recycle();
        }
        
        init(context);
        
        getMeasuredHeight();
        // Pull-to-refresh starts off here; it uses mRefreshableView, so it must come after init.
        setDragRefresh(false);
    }
    
    /**
     * Mirrors the value given to setDragRefresh; the position listener only reports and toggles
     * refresh while it is true.
     */
    private boolean openDragRefresh=false;
    /**
     * True from onRefresh until FINISH_REFRESH is handled.
     */
    private boolean isFreshing=false;
    
    public boolean getIsFreshing(){
    	return isFreshing;
    }
    
    public void setDragRefresh(boolean open){
    	openDragRefresh=open;
    	mRefreshableView.setRefreshEnabled(open);
    }
    
    public int getRowHeight() {
        return mRowHeight;
    }
    
    public int getHeadHeight() {
        return mLeftHeader.getHeight();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key and trackball events are neither passed to children nor handled here, so they cannot
        // move the lists.
        return false;
    }
    
    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return false;
    }
    
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    
    /*
     * 设置左边部分ListView 的宽度
     */
    public void setLeftPartWidth(int width) {
        // Stored so notifyDataSetChanged can apply it again.
        mLeftPartWidth = width;
        
        ViewGroup.LayoutParams lp = mLeftListView.getLayoutParams();
        lp.width = width;
        mLeftListView.setLayoutParams(lp);
        
        lp = mLeftHeader.getLayoutParams();
        lp.width = width;
        mLeftHeader.setLayoutParams(lp);
        
        lp = mLeftTopRow.getLayoutParams();
        lp.width = width;
        mLeftTopRow.setLayoutParams(lp);
        
        // The left divider is resized only while it is not GONE, for example after showDivider.
        View view = findViewById(R.id.leftdivider);
        if (view.getVisibility() != View.GONE) {
            lp = view.getLayoutParams();
            lp.width = width;
            view.setLayoutParams(lp);
        }
    }
    
    /*
     * 设置右边部分的实际宽度
     */
    public void setRightPartActualWidth(int width) {
        // Stored for notifyDataSetChanged, which passes it to the adapter as the right cell width.
        mRightPartActualWidth = width;
        
        ViewGroup.LayoutParams lp = mRightHeader.getLayoutParams();
        // As for the rows, a width of 0 or less (a table measured while GONE) keeps the header's own width.
        lp.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
        mRightHeader.setLayoutParams(lp);
    }
    
    public void setCacheDataCount(int count) {
        // Number of rows loaded from cache; the scroll restore in notifyDataSetChanged uses it to
        // find the row to bring back into view.
        mCacheDataCount = count;
    }
    
    /**
     * Inflates the layout into this view, finds every part, wires touch handling, sizes the
     * progress bars to mRowHeight and gets the handler.
     */
    private void init(Context context) {
        setMeasuredDimension(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        setFocusable(false);
        setFocusableInTouchMode(false);
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.ui_tableview, this);
        
        mLeftHeader = (LinearLayout) findViewById(R.id.headerleft);
        mRightHeader = (LinearLayout) findViewById(R.id.headerright);
        
        // Shared by all four lists: events other than moves reach the ListView's onTouchEvent so
        // taps and item clicks still work, while moves are consumed here, so a drag never scrolls
        // a ListView on its own.
        OnTouchListener onTouchListener = new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    return ((ListView) v).onTouchEvent(event);
                }
                else {
                    return true;
                }
            }
        };
        
        mLeftTopRow = (ListView) findViewById(R.id.toprowleft);
        mLeftTopRow.setOnTouchListener(onTouchListener);
        mRightTopRow = (ListView) findViewById(R.id.toprowright);
        mRightTopRow.setOnTouchListener(onTouchListener);
        mLeftListView = (ListView) findViewById(R.id.leftpartlist);
        mLeftListView.setOnTouchListener(onTouchListener);
        // Needs mLeftListView, mLeftHeader and mLeftTopRow, so it comes after they are found;
        // mLeftTopRow is found above.
        setLeftPartWidth(mLeftPartWidth);
        mRightListView = (ListView) findViewById(R.id.rightpartlist);
        mRightListView.setOnTouchListener(onTouchListener);
        
        // None of the four lists can take focus.
        mLeftTopRow.setFocusable(false);
        mLeftTopRow.setFocusableInTouchMode(false);
        mRightTopRow.setFocusable(false);
        mRightTopRow.setFocusableInTouchMode(false);
        
        mLeftListView.setFocusable(false);
        mLeftListView.setFocusableInTouchMode(false);
        mRightListView.setFocusable(false);
        mRightListView.setFocusableInTouchMode(false);
        
        mScrollView = (FeelEndScrollView) findViewById(R.id.scrollview);
        mScrollView.setAttres(this);
        
        mCoveredView = (HorizontalScrollCoveredView) findViewById(R.id.h1);
        mCoverView = (HorizontalScrollCoverView) findViewById(R.id.h2);
        mCoveredView.setConver(mCoverView);
        
        mTopProgressBar = (ProgressBar) findViewById(R.id.top_progress_bar);
        ViewGroup.LayoutParams lp = mTopProgressBar.getLayoutParams();
        // Each bar is a square one row high, which matches the one-row range given to the scroll
        // view when a bar is shown.
        lp.width = lp.height = mRowHeight;
        mTopProgressBar.setLayoutParams(lp);
        
        mBottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progress_bar);
        lp = mBottomProgressBar.getLayoutParams();
        lp.width = lp.height = mRowHeight;
        mBottomProgressBar.setLayoutParams(lp);
        
        mRefreshableView=(RefreshableView) findViewById(R.id.refresh_view);
        // Pull-to-refresh callbacks arrive in onRefresh below.
        mRefreshableView.setRefreshListener(this);
        
        // Each message code sent to this handler by this class is handled in obtainMsg.
        if (mHandler == null) {
            mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
        }
        
        mask = findViewById(R.id.mask);
    }
    
    /**
     * Showing the mask arms the hint, since rightListScrollToRight only starts while it is
     * visible; false hides it.
     */
    public void switchSrollToLeft(boolean scrollToLeft) {
        if (scrollToLeft) {
            mask.setVisibility(View.VISIBLE);
        }
        else {
            mask.setVisibility(View.GONE);
        }
    }
    
    /**
     * Does nothing unless the mask is shown. The work is posted to the handler, so it runs when
     * the message is handled rather than during this call.
     */
    public void rightListScrollToRight() {
        if (mask.getVisibility() == View.VISIBLE) {
            mHandler.sendEmptyMessage(RIGHT_LIST_SCROLL_TO_RIGHT);
        }
    }
    
    /*
     * 设置滚动到底部监听器
     */
    public void setOnReachEndListener(final FeelEndScrollView.OnReachEndListener listener) {
        // Records which end was reached before forwarding, so the change listener set in
        // notifyDataSetChanged knows which scroll restore to apply.
        mScrollView.setOnReachEndListener(new FeelEndScrollView.OnReachEndListener() {
            @Override
            public void onReachEnd(int which) {
                mLastEndReached = which;
                listener.onReachEnd(which);
            }
        });
    }
    
    // 设置列表条目的点击事件监听器
    public void setOnTableItemClickListener(
            final OnTableItemClickListener listener) {
        // Top-row clicks pass isTopRow true and content clicks pass false; pos is the position in
        // that list, so the left and right halves of one row give the same pos.
        mLeftTopRow.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parrent, View itemView, int pos, long id) {
                listener.onItemClick(true, parrent, itemView, pos, id);
            }
        });
        
        mRightTopRow.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parrent, View itemView, int pos, long id) {
                listener.onItemClick(true, parrent, itemView, pos, id);
            }
        });
        
        mLeftListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parrent, View itemView, int pos, long id) {
                listener.onItemClick(false, parrent, itemView, pos, id);
            }
        });
        
        mRightListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parrent, View itemView, int pos, long id) {
                listener.onItemClick(false, parrent, itemView, pos, id);
            }
        });
    }
    
    /*
     * 设置列表条目的长按事件监听器
     */
    public void setOnTableItemLongClickListener(
            final OnTableItemLongClickListener listener) {
        // As with clicks, top rows pass true and content rows false; the listener's return value
        // becomes the list's long-click result.
        mLeftTopRow.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                return listener.onItemLongClick(true, parent, view, position,
                        id);
            }
        });
        mRightTopRow.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                return listener.onItemLongClick(true, parent, view, position,
                        id);
            }
        });
        mLeftListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                return listener.onItemLongClick(false, parent, view, position,
                        id);
            }
        });
        mRightListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                return listener.onItemLongClick(false, parent, view, position,
                        id);
            }
        });
    }
    
    /*
     * 设置条目的点击事件监听器
     */
    public interface OnTableItemClickListener {
        public void onItemClick(boolean isTopRow, AdapterView<?> parrent,
                View itemView, int pos, long id);
    }
    
    /*
     * 设置条目长按事件监听器
     */
    public interface OnTableItemLongClickListener {
        public boolean onItemLongClick(boolean isTopRow, AdapterView<?> parrent,
                View itemView, int pos, long id);
    }
    
    /*
     * 获得右边部分的可见宽度
     */
    public int getRightPartWidth() {
        // The visible width, not the actual width given to setRightPartActualWidth.
        return mCoverView.getWidth();
    }
    
    public void setSortBarHeight(int height) {
        // Both headers get the same height so the two halves line up.
        ViewGroup.LayoutParams lp = mLeftHeader.getLayoutParams();
        lp.height = height;
        mLeftHeader.setLayoutParams(lp);
        
        lp = mRightHeader.getLayoutParams();
        lp.height = height;
        mRightHeader.setLayoutParams(lp);
    }
    
    // 隐藏分割线
    public void hideDivider() {
        findViewById(R.id.leftdivider).setVisibility(View.GONE);
        findViewById(R.id.rightdivider).setVisibility(View.GONE);
    }
    
    // 显示分割线
    public void showDivider() {
        findViewById(R.id.leftdivider).setVisibility(View.VISIBLE);
        findViewById(R.id.rightdivider).setVisibility(View.VISIBLE);
    }
    
    /*
     * 设置左边head
     */
    public void setLeftHeader(int layoutID) {
        // Inflated with the header as parent for layout params but not attached; any earlier
        // header content is removed before the new view is added.
        View view = LayoutInflater.from(getContext()).inflate(layoutID,
                mLeftHeader, false);
        mLeftHeader.removeAllViews();
        mLeftHeader.addView(view);
    }
    
    /*
     * 设置右边head
     */
    public void setRightHeader(int layoutID) {
        View view = LayoutInflater.from(getContext()).inflate(layoutID,
                mRightHeader, false);
        mRightHeader.removeAllViews();
        mRightHeader.addView(view);
    }
    
    /*
     * 设置顶端ProgressBar的状态
     */
    public void setTopProgressBarVisibility(int visibility) {
        // Any visibility other than GONE, INVISIBLE included, gives the scroll view a top range of
        // one row height; GONE does not change the range.
        mTopProgressBar.setVisibility(visibility);
        if (visibility != View.GONE) {
            mScrollView.setTopRange(mRowHeight);
        }
    }
    
    /*
     * 设置底端ProgressBar的状态
     */
    public void setBottomProgressBarVisibility(int visibility) {
        // Same as the top bar: anything but GONE sets a bottom range of one row height.
        mBottomProgressBar.setVisibility(visibility);
        if (visibility != View.GONE) {
            mScrollView.setBottomRange(mRowHeight);
        }
    }
    
    /*
     * 判断是否触底
     */
    public boolean isOnEnd() {
        // Only VISIBLE counts here, so a bar made INVISIBLE still sets a range above but does not
        // make the table count as at an end.
        return (mScrollView.isOnTop() && mTopProgressBar.getVisibility() == View.VISIBLE)
                || (mScrollView.isOnBottom() && mBottomProgressBar
                        .getVisibility() == View.VISIBLE);
    }
    
    /*
     * 获取 TableView 高度
     * 在 mAdapter 赋值后才可调用
     */
    public int getTableViewHeight() {
        // Counts only the content list: 20 rows at the default row height give 51 * 20 = 1020
        // pixels.
        return (mRowHeight + 1) * mAdapter.getCount();
    }
    
    /*
     * 内容里列表布局发生变化时，调用，同步 list 长度
     */
    public void notifyDataSetChanged(boolean isCache,
            List topRowList, List normalList) {
        // Reapplies the stored widths; while mRightPartActualWidth is still -1 the right header
        // wraps its content.
        setLeftPartWidth(mLeftPartWidth);
        setRightPartActualWidth(mRightPartActualWidth);
        
        // Both lists get the full height of the new normalList so they hold every row at once; 20
        // rows at the default row height give 51 * 20 = 1020 pixels. The count comes from the
        // passed list because the adapter's own list is only replaced further down.
        ViewGroup.LayoutParams lp = mLeftListView.getLayoutParams();
        lp.height = (mRowHeight + 1) * mAdapter.getCount(normalList);
        mLeftListView.setLayoutParams(lp);
        
        ViewGroup.LayoutParams rightLp = mRightListView.getLayoutParams();
        rightLp.height = lp.height;
        mRightListView.setLayoutParams(rightLp);
        
        // Only a cache load arms the one-shot scroll restore; other calls leave notifyed
        // unchanged.
        if (isCache) {
            notifyed = true;
        }
        
        // Hands over the new lists and the right width, then refreshes the adapters.
        mAdapter.notifyDataSetChanged(mRightPartActualWidth,
                topRowList, normalList);
        
        // Replaces any earlier change listener. It acts once after a cache load, according to the
        // end last reached, and returns true when it has moved the scroll position.
        mScrollView.setOnChangeListener(new FeelEndScrollView.OnChangeListener() {
            @Override
            public boolean onChange() {
                if (mLastEndReached == 0 && notifyed) {
                    mLastEndReached = -1;
                    notifyed = false;
                    
                    // Counting the top bar as one row, this brings row mCacheDataCount - 1 to the
                    // top: with a 51-pixel stride, 20 cached rows and the top bar shown, y = 51 *
                    // (20 - 1 + 1) = 1020.
                    mScrollView.scrollTo(
                            0,
                            (mRowHeight + 1) * (mCacheDataCount - 1
                                    + (mTopProgressBar.getVisibility() != View.GONE ? 1
                                            : 0)));
                    
                    return true;
                } 
                else if (mLastEndReached == 1 && notifyed) {
                    mLastEndReached = -1;
                    notifyed = false;
                    
                    // Here the end of row mCacheDataCount + 1, top bar counted, is brought to the
                    // bottom edge: with 20 cached rows, the top bar shown and a 400-pixel view, y
                    // = 51 * 22 - 400 = 722.
                    mScrollView.scrollTo(
                            0,
                            (mRowHeight + 1)
                                    * (mCacheDataCount + 1
                                    + (mTopProgressBar.getVisibility() != View.GONE ? 1
                                            : 0)) - mScrollView.getHeight());
                    
                    return true;
                }
                return false;
            }
        });
        
        // The divider is shown only when top rows exist and are non-empty; it is not hidden here
        // otherwise.
        if (mAdapter.mTopLeftAdapter != null
                && mAdapter.mTopLeftAdapter.getCount() > 0) {
            showDivider();
        }
    }
    
    
    /*
     * 设置TableView 滚动结束时位置变化的监听事件
     * 仅在开启下拉刷新且触底时回调 onChange
     */
    public void setOnPositionChangeListener(final OnPositionChangeListener listener) {
        // Called when scrolling finishes, with the vertical position in pixels.
        mScrollView.setOnScrolledListener(new FeelEndScrollView.OnScrolledListener() {
            @Override
            public void onFinish(int position) {
                // With a 51-pixel stride, position 130, a 400-pixel view and the top bar shown:
                // 130 % 51 = 28 pixels of the top row are scrolled off, so 23 remain visible, and
                // the top item is 130 / 51 - 1 = 1, since the bar is not a data row.
                int newPosition = position % (mRowHeight + 1);
                int tempPosition = (mRowHeight + 1) - newPosition;
                int topVisibleItem = position / (mRowHeight + 1)
                        - (mTopProgressBar.getVisibility() != View.GONE ? 1 : 0);
                int number = 0;
                
                // The remaining 377 pixels hold 7 whole rows and a 20-pixel partial row. A partial
                // row at either edge counts only when more than one pixel of it shows, so here the
                // count is 7 + 1 + 1 = 9.
                int temp = mScrollView.getHeight() - tempPosition;
                
                int temp2 = temp % (mRowHeight + 1);
                int visibleNumber = (temp - temp2) / (mRowHeight + 1);
                number = (tempPosition > 1 ? 1 : 0) + (temp2 > 1 ? 1 : 0);
                visibleNumber = visibleNumber + number;
                // Without drag refresh the listener is never called. At a loading end it reports
                // the visible rows and turns pull-to-refresh off; anywhere else pull-to-refresh is
                // turned back on.
                if(openDragRefresh){
                    if (isOnEnd()) {
                        listener.onChange(topVisibleItem, visibleNumber);
                        mRefreshableView.setRefreshEnabled(false);
                    } else {
                        mRefreshableView.setRefreshEnabled(true);
                    }
                }
            }
        });
    }
    
    /*
     * 设置列表适配器
     */
    public void setTableAdapter(TableAdapter adapter) {
        // The top-row lists get adapters and become visible only when the adapter was built with a
        // topRowList; otherwise their visibility is left as it is.
        mAdapter = adapter;
        if (mAdapter.mTopLeftAdapter != null) {
            mLeftTopRow.setAdapter(mAdapter.mTopLeftAdapter);
            mRightTopRow.setAdapter(mAdapter.mTopRightAdapter);
            
            mLeftTopRow.setVisibility(View.VISIBLE);
            mRightTopRow.setVisibility(View.VISIBLE);
            showDivider();
        }
        mLeftListView.setAdapter(mAdapter.mLeftAdapter);
        mRightListView.setAdapter(mAdapter.mRightAdapter);
    }
    @Override
    public void onRefresh(RefreshableView mRefreshableView) {
        // Marks the refresh as running before the listener is called, so getIsFreshing is already
        // true inside it.
        isFreshing=true;
        if(srListener!=null){
            srListener.onRefresh(this);
        }
        
    }
    public void setScrollRefreshListener(ScrollRefreshListener srListener){
        this.srListener=srListener;
    }
    public void finishScrollRefresh(){
        // The refresh ends when FINISH_REFRESH is handled in obtainMsg, not during this call, so
        // isFreshing can still be true right after it returns.
        mHandler.sendEmptyMessage(FINISH_REFRESH);
    }
    
    /*
     * 监听滑动位置变化
     * @param position     顶部可见条目的位置
     * @param number       可见条目数量
     */
    public interface OnPositionChangeListener {
        public void onChange(int position, int number);
    }
    
    /*
     * 适配器：内部生成左右两侧的 BaseAdapter
     *         顶端行的 Adapter 仅在 topRowList 不为空时创建
     */
    public static abstract class TableAdapter {
        
        /**
         * Content and top-row adapters for each half; the top ones stay null without a topRowList,
         * and TableView reads them directly to decide whether to show top rows.
         */
        private BaseAdapter mTopLeftAdapter;
        private BaseAdapter mTopRightAdapter;
        private BaseAdapter mLeftAdapter;
        private BaseAdapter mRightAdapter;
        
        List mTopRowList;                //顶端行的数据源
        List mNormalList;                //内容类的数据源
        /**
         * Right cell width set by each notifyDataSetChanged; 0 until then, so right cells keep
         * their own width.
         */
        int mWidth;
        
        /**
         * The adapters read both lists through the fields on every getView and getCount call, so
         * replacing the fields is enough for them to see new data.
         */
        public TableAdapter(List topRowList, List normalList) { 
            mTopRowList = topRowList;
            mNormalList = normalList;
            
            // When topRowList is null, the top adapters stay null. A later non-null topRowList
            // passed to notifyDataSetChanged then has no top adapters to refresh.
            if (topRowList != null) {
                // Left and right adapters share count, items and ids, so positions match across
                // the two halves of a row.
                mTopLeftAdapter = new BaseAdapter() {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        return getLeftView(mTopRowList, position, convertView, parent);
                    }
                    
                    @Override
                    public long getItemId(int position) {
                        return TableAdapter.this.getItemId(position);
                    }
                    
                    @Override
                    public Object getItem(int position) {
                        return TableAdapter.this.getItem(mTopRowList, position);
                    }
                    
                    @Override
                    public int getCount() {
                        return TableAdapter.this.getCount(mTopRowList);
                    }
                };
                
                mTopRightAdapter = new BaseAdapter() {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = getRightView(mTopRowList, position, convertView, parent);
                        // A positive width forces every right cell to the same width, so cells
                        // line up under a header set by setRightPartActualWidth.
                        if (mWidth > 0) {
                            ViewGroup.LayoutParams lp = v.getLayoutParams();
                            lp.width = mWidth;
                            v.setLayoutParams(lp);
                        }
                        return v;
                    }
                    
                    @Override
                    public long getItemId(int position) {
                        return TableAdapter.this.getItemId(position);
                    }
                    
                    @Override
                    public Object getItem(int position) {
                        return TableAdapter.this.getItem(mTopRowList, position);
                    }
                    
                    @Override
                    public int getCount() {
                        return TableAdapter.this.getCount(mTopRowList);
                    }
                };
            }
            
            mLeftAdapter = new BaseAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return getLeftView(mNormalList, position, convertView, parent);
                }
                
                @Override
                public long getItemId(int position) {
                    return TableAdapter.this.getItemId(position);
                }
                
                @Override
                public Object getItem(int position) {
                    return TableAdapter.this.getItem(mNormalList, position);
                }
                
                @Override
                public int getCount() {
                    return TableAdapter.this.getCount(mNormalList);
                }
            };
            
            mRightAdapter = new BaseAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = getRightView(mNormalList, position, convertView, parent);
                    if (mWidth > 0) {
                        ViewGroup.LayoutParams lp = v.getLayoutParams();
                        lp.width = mWidth;
                        v.setLayoutParams(lp);
                    }
                    return v;
                }
                
                @Override
                public long getItemId(int position) {
                    return TableAdapter.this.getItemId(position);
                }
                
                @Override
                public Object getItem(int position) {
                    return TableAdapter.this.getItem(mNormalList, position);
                }
                
                @Override
                public int getCount() {
                    return TableAdapter.this.getCount(mNormalList);
                }
            };
        }
        
        /* 需实现：左右两侧条目视图 *******************************************************************/
        
        public abstract View getLeftView(List rowList, int pos, View convertView, ViewGroup parent);
        /**
         * Implementations build the cell for position pos of rowList, which is either the top-row
         * list or the content list.
         */
        public abstract View getRightView(List rowList, int pos, View convertView, ViewGroup parent);
        
        
        /* 数据源 *******************************************************************/
        
        public int getCount() {
            // Number of content rows, top rows not included; getTableViewHeight uses it.
            return getCount(mNormalList);
        }
        
        /*
         * 更新右侧宽度与数据源，并刷新各 Adapter
         */
        private void notifyDataSetChanged(int width, List topRowList, List normalList) {
            // Fields are replaced before the refresh because the adapters read them when they
            // redraw.
            mWidth = width;
            mTopRowList = topRowList;
            mNormalList = normalList;
            
            // This checks the newly passed list and whether the top adapters exist.
            if (mTopRowList != null && mTopLeftAdapter != null) {
                mTopLeftAdapter.notifyDataSetChanged();
                mTopRightAdapter.notifyDataSetChanged();
            }
            
            notifyDataSetChanged();
        }
        
        /**
         * Refreshes only the content adapters; top rows are refreshed only by the private
         * overload.
         */
        public void notifyDataSetChanged() {
            mLeftAdapter.notifyDataSetChanged();
            mRightAdapter.notifyDataSetChanged();
        }
        
        /**
         * The position serves as id, so ids are unique only within one list.
         */
        public long getItemId(int pos) {
            return pos;
        }
        
        public Object getItem(List rowList, int pos) {
            // Overridable; the default throws for a null list or a position out of range.
            return rowList.get(pos);
        }
        
        public int getCount(List rowList) {
            // A null list throws here, so normalList must not be null whenever the adapters are
            // counted.
            return rowList.size();
        }
    }
    
    
    @Override
    public void obtainMsg(Message msg) {
        switch (msg.what) {
        case RIGHT_LIST_SCROLL_TO_RIGHT:
            // Skips messages that arrive before init has found the views.
            if(mCoveredView==null || mRightListView==null){
                break;
            }
            // This is the distance the right list can scroll horizontally. If it is not positive
            // while the covered view has no width yet, layout is not finished, so the same message
            // is reposted. Once laid out, a non-positive distance means there is nothing to scroll.
            moveHoOffset = mRightListView.getMeasuredWidth() - mCoveredView.getWidth();
            if (moveHoOffset <= 0) {
                moveHoOffset = 0;
                if (mCoveredView.getWidth() == 0) {
                    mHandler.sendEmptyMessage(RIGHT_LIST_SCROLL_TO_RIGHT);
                }
            }
            else {
                // Jumps straight to the far right, hides the mask and starts stepping back after
                // 500 ms.
                mCoveredView.scrollBy(moveHoOffset, 0);
                mask.setVisibility(View.GONE);
                mHandler.sendEmptyMessageDelayed(RIGHT_LIST_SCROLL_TO_LEFT, 500);
            }
            invalidate();
            break;
     
        case RIGHT_LIST_SCROLL_TO_LEFT:
            if (moveHoOffset > 0) {
                // Each step lowers moveHoOffset by 50 and smooth-scrolls to it: from 120 the
                // targets are 70, 20 and -30, after which the offset is no longer positive and the
                // steps stop.
                int dy = 50;
                mCoveredView.smoothScrollTo((moveHoOffset -= dy), 0);
                invalidate();
                mHandler.sendEmptyMessageDelayed(RIGHT_LIST_SCROLL_TO_LEFT, 1);//消息接收到后，移动，并在1毫秒后 再发送
            }
            break;
        case FINISH_REFRESH:
            // Ends the pull-to-refresh display and clears the flag set in onRefresh.
            mRefreshableView.finishRefresh();
            isFreshing=false;
            break;
        }
    }
}
