/*
 * Extends ListView with a header whose height follows a downward drag, and a footer that asks the
 * listener for more rows. onTouchEvent follows each move: at the top of the list it resizes the
 * header, and at the last row it adds upward travel to pullUp. On release it starts a refresh if
 * the header is taller than its content, or a load if pullUp is over 50 pixels. The refreshing and
 * loading flags block new requests until stopRefresh or stopLoadMore clears them. The footer is
 * attached on the first setAdapter call.
 */
package com.belrevik.npwjob.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;

/**
 * ListView with a pull-down header (refresh) and a footer (load more).
 * The header is the first row, so data rows start at position 1.
 */
public class XListView extends ListView {

	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener listener;
	private View headerContainer;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private int headerContentHeight;
	private View footerView;
	private View footerContent;
	private TextView footerHint;
	private boolean footerAdded = false;
	private boolean enablePullRefresh = true;
	private boolean enablePullLoad = true;
	private boolean refreshing = false;
	private boolean loading = false;
	private float lastY = -1;
	private float pullUp = 0;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout header = new LinearLayout(context);
		// The header starts with height 0 inside a LinearLayout wrapper, so it stays hidden until
		// a pull changes its layout height.
		headerContainer = inflater.inflate(R.layout.xlistview_header, null);
		header.addView(headerContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		headerContent = headerContainer.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) headerContainer.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) headerContainer.findViewById(R.id.xlistview_header_time);
		// This fixed content height is the threshold a pull must pass to start a refresh, and it
		// is also the height the header keeps while refreshing.
		headerContentHeight = headerContent.getLayoutParams().height;
		addHeaderView(header);

		footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint);
		footerContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// footerAdded stops repeated setAdapter calls from adding the footer twice.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
		headerHint.setText("下拉刷新");
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText("查看更多");
	}

	private int getHeaderHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		// The height is clamped at zero because upward drags subtract from it.
		lp.height = Math.max(height, 0);
		headerContainer.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (enablePullLoad && !loading && listener != null) {
			loading = true;
			footerHint.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY is -1 after a release, or when no ACTION_DOWN reached this view, so the first
			// move only sets a base and gives a delta of 0.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header only follows the finger at the top of the list. Once it is open, upward
			// moves also shrink it, because a header height above 0 lets negative deltas through.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Dividing by 1.8 makes the header grow more slowly than the finger: a 90-pixel
				// drag adds 50 pixels.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / 1.8f));
				headerHint.setText(getHeaderHeight() > headerContentHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
			} else if (enablePullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& deltaY < 0) {
				// deltaY is negative here, so pullUp grows by the distance moved upward.
				pullUp -= deltaY;
				footerHint.setText(pullUp > PULL_LOAD_MORE_DELTA ? "松开载入更多" : "查看更多");
			}
			break;
		default:
			// ACTION_UP, ACTION_CANCEL and every other action land here and are handled as a
			// release.
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				if (enablePullRefresh && getHeaderHeight() > headerContentHeight && listener != null) {
					refreshing = true;
					// The header stays open at content height until stopRefresh sets it back to 0.
					setHeaderHeight(headerContentHeight);
					headerHint.setText("正在刷新...");
					listener.onRefresh();
				} else {
					// If the pull was too short, pull refresh is off or there is no listener, the
					// header just collapses.
					setHeaderHeight(0);
				}
			}
			// For example, dragging 60 pixels upward at the last row makes pullUp 60, which is
			// over 50, so a load starts.
			if (pullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			} else if (!loading) {
				footerHint.setText("查看更多");
			}
			pullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {

		public void onRefresh();

		public void onLoadMore();
	}
}
