package com.alvinex_pull_to_refresh_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for more rows once its last row is in view. It asks once for
 * the rows it holds, then waits for onLoadMoreComplete before it asks again.
 */
public class SMS_LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = false;
	private int mAskedAtCount = 0;

	public SMS_LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnLoadMoreListener != null && !mIsLoadingMore && totalItemCount > 0
				&& totalItemCount != mAskedAtCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
			mIsLoadingMore = true;
			mAskedAtCount = totalItemCount;
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Ends the loading state; count is the number of rows the caller holds now.
	 */
	public void onLoadMoreComplete(int count) {
		mIsLoadingMore = false;
	}

}
