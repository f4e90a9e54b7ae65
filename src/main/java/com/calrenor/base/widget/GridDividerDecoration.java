/*
 * Draws grid lines between RecyclerView items. getItemOffsets reserves dividerSize pixels at the
 * right and bottom of each item, dropping one side for items judged to be in the last row or
 * column of a staggered grid. onDraw fills rectangles with dividerPaint along those gaps: one
 * below and one right of every visible child, plus a top line for the first row and a left line
 * for the first column. Drawing uses the constructor's span count and each child's index among
 * attached views, while offsets use the layout manager's span count and the adapter's item count.
 */
package com.calrenor.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * @Package：com.calrenor.base.widget
 * @ClassName: GridDividerDecoration
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
	// 三个参数
	// 1 列数
	/**
	 * 每一列数
	 */
	private int spanCount;
	// 2 划线颜色
	/**
	 * 线画笔
	 */
	private Paint dividerPaint;
	// 3 网格粗细

	/**
	 * 划线系统默认样式
	 */
	private static final int[] DIVIDER_ATTRS = new int[] {
			android.R.attr.listDivider
	};

	/**
	 * 网格划线粗细
	 */
	private int dividerSize = 1;

	/**
	 * @param context
	 *            上下文
	 * @param spanCount_
	 *            列数
	 * @param colorResId
	 *            划线颜色值
	 * @param dividerSize_
	 *            网格划线粗细 主要用于长方形的划线
	 */
	public GridDividerDecoration(Context context, int spanCount_,
			int colorResId, int dividerSize_) {
		TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
		this.dividerSize = dividerSize_;
		this.dividerPaint = new Paint();
		// colorResId is a color resource id resolved once here; dividerSize is in pixels.
		this.dividerPaint.setColor(context.getResources().getColor(colorResId));
		a.recycle();
		// spanCount_ must be positive, since both draw methods divide by it.
		this.spanCount = spanCount_;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// 画横线，就是往下偏移一个分割线的高度
		drawHorizontalDividers(c, parent);
		// 画竖线，就是往右偏移一个分割线的宽度
		drawVerticalDividers(c, parent);
	}

	// 2 计算当前RecyclerView 的列数
	private int getSpanCount(RecyclerView parent) {
		// 列数
		int spanCount = -1;
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

		if (layoutManager instanceof GridLayoutManager) {
			spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			spanCount = ((StaggeredGridLayoutManager) layoutManager)
					.getSpanCount();
		}

		// Stays -1 for other layout managers. Both isLast methods return false for those managers
		// before this value is used.
		return spanCount;
	}

	public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
		// 子view 的数量
		int childSize = parent.getChildCount();
		for (int i = 0; i < childSize; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();

			// 确定每条线的边界
			final int left = child.getLeft() - params.leftMargin;
			// Widening by dividerSize makes the horizontal line also cover the corner where it
			// meets the vertical line on its right.
			final int right = child.getRight() + params.rightMargin
					+ dividerSize;

			int top;
			int bottom;

			// spanCount 列数
			if (i / spanCount == 0) {
				top = child.getTop();
				bottom = top + dividerSize;
				if (dividerPaint != null) {
					canvas.drawRect(left, top, right, bottom, dividerPaint);
				}

				top = child.getBottom() + params.bottomMargin;
				bottom = top + dividerSize;
			} else {
				top = child.getBottom() + params.bottomMargin;
				bottom = top + dividerSize;
			}

			if (dividerPaint != null) {
				canvas.drawRect(left, top, right, bottom, dividerPaint);
			}
		}
	}

	/**
	 * 竖线
	 * 
	 * @param canvas
	 * @param parent
	 */
	public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
		int childSize = parent.getChildCount();
		for (int i = 0; i < childSize; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();

			/**
			 * 跟横向划线原理一样
			 */
			int left;
			int right;

			final int top = child.getTop() - params.topMargin;
			final int bottom = child.getBottom() + params.bottomMargin;

			// With spanCount 3, children 0, 3 and 6 start a row and also get a line at their left
			// edge. Every child gets a line just past its right margin.
			if ((i % spanCount) == 0) {
				left = child.getLeft();
				right = left + dividerSize;
				if (dividerPaint != null) {
					canvas.drawRect(left, top, right, bottom, dividerPaint);
				}

				left = child.getRight() + params.rightMargin;
				right = left + dividerSize;
			} else {
				left = child.getRight() + params.rightMargin;
				right = left + dividerSize;
			}
			if (dividerPaint != null) {
				canvas.drawRect(left, top, right, bottom, dividerPaint);
			}
		}
	}

	// 5 计算是否是最后一列 不需要画竖线
	private boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
			int childCount) {
		// For GridLayoutManager this is always false. Vertical staggered: with spanCount 3,
		// positions 2, 5, 8 are last. Horizontal: with 10 items and spanCount 3, only positions
		// from 9 count. With exactly 9 items, positions from 6 do.
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			return false;
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {

			// 多行排列
			int orientation = ((StaggeredGridLayoutManager) layoutManager)
					.getOrientation();
			if (orientation == StaggeredGridLayoutManager.VERTICAL) {
				if ((pos + 1) % spanCount == 0) {
					return true;
				}
			} else {

				childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
				if (pos < childCount) {
					return false;
				}
				return true;
			}

		}
		return false;
	}

	// 6 计算是否是最后一行 不需要画横线
	private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
			int childCount) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {

		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			// 最后一行
			int orientation = ((StaggeredGridLayoutManager) layoutManager)
					.getOrientation();
			if (orientation == StaggeredGridLayoutManager.VERTICAL) {

				// A full last row holds spanCount items.
				childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
				if (pos < childCount) {
					return false;
				}
				return true;
			} else {

				// In horizontal orientation with spanCount 3, positions 2, 5 and 8 count as the
				// last row.
				if ((pos + 1) % spanCount == 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void getItemOffsets(Rect outRect, int itemPosition,
			RecyclerView parent) {
		// 7 不是所有的item 都 划线 最后一行没有横线 最后一列没有竖线

		int spanCount = getSpanCount(parent);
		// The adapter must be set. This is the full item count, not the number of visible
		// children.
		int childCount = parent.getAdapter().getItemCount();

		// Last row is tested first, so an item in both the last row and the last column keeps only
		// its right offset.
		if (isLastRow(parent, itemPosition, spanCount, childCount)) {
			// 如果是最后一行，则不需要绘制底部
			outRect.set(0, 0, dividerSize, 0);
		} else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
			// 如果是最后一列，则不需要绘制右边
			outRect.set(0, 0, 0, dividerSize);
		} else {
			// All other items, including every item under a GridLayoutManager, get both offsets.
			outRect.set(0, 0, dividerSize, dividerSize);
		}

	}
}
