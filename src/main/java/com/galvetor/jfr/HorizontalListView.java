/*
 * Lays out every view the adapter produces in one horizontal row inside the scroll view,
 * rebuilding the row whenever the adapter reports a change. A long press records the pressed
 * position in mCurrentItem. While it is set, touch events are taken from the children, and each
 * move reports adjacent swaps to the listener until the dragged position reaches the item under
 * the finger. Lifting or cancelling clears the position and rebuilds. During the drag the row is
 * redrawn when the adapter notifies its observer.
 */
package com.galvetor.jfr;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向列表：一行显示 adapter 的全部 view。长按一项开始拖动，拖过相邻项时交换位置。
 */
public class HorizontalListView extends HorizontalScrollView implements View.OnLongClickListener {
	private LinearLayout mLayout;
	private Adapter mAdapter;
	/**
	 * -1 when no drag is in progress; otherwise the position the dragged item now occupies.
	 */
	private int mCurrentItem = -1;
	private OnExchangePostionListener mListener;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayout = new LinearLayout(context);
		addView(mLayout);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// The observer makes every notifyDataSetChanged rebuild the row.
		adapter.registerDataSetObserver(mObserver);
		rebuild();
	}

	/** 正在拖动的项，-1 表示没有 */
	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setOnExchangePostionListener(OnExchangePostionListener listener) {
		mListener = listener;
	}

	// 按位置复用原来的 view
	private void rebuild() {
		View[] old = new View[mLayout.getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = mLayout.getChildAt(i);
		}
		mLayout.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Passing the old child at the same index lets the adapter reuse it as the convert
			// view; positions beyond the old count get null.
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, mLayout);
			child.setOnLongClickListener(this);
			mLayout.addView(child);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		mCurrentItem = mLayout.indexOfChild(v);
		// Rebuilding right after setting the index lets getView see the new getCurrentItem.
		rebuild();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mCurrentItem < 0) {
			return super.onInterceptTouchEvent(ev);
		}
		// 拖动中的事件不再交给子 view
		onTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCurrentItem < 0) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			// Converts the touch x to the layout's coordinates by adding the scroll offset, so
			// items scrolled partly out of view are still found.
			int target = itemAt((int) ev.getX() + getScrollX() - mLayout.getLeft());
			// 一次只和相邻项交换，直到到达手指所在的项
			while (target >= 0 && target != mCurrentItem) {
				int start = mCurrentItem;
				mCurrentItem += target > start ? 1 : -1;
				// From 1 to a target of 4 this calls (1,2), (2,3), (3,4); a listener must be set
				// before any drag starts.
				mListener.onExchangePostion(start, mCurrentItem);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mCurrentItem = -1;
			rebuild();
		}
		return true;
	}

	private int itemAt(int x) {
		for (int i = 0; i < mLayout.getChildCount(); i++) {
			View child = mLayout.getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
				return i;
			}
		}
		// A gap or a point past the last child gives -1, which makes the move do nothing.
		return -1;
	}

	public interface OnExchangePostionListener {
		void onExchangePostion(int start, int end);
	}
}
