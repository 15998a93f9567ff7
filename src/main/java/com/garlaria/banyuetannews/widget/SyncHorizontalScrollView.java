/*
 * A horizontal scroller that shows a left arrow while content lies past its left edge and a right
 * arrow while content lies past its right edge. The arrows are supplied through setSomeParam and
 * updated on every scroll change. It also offers a dp-to-px conversion.
 */
package com.garlaria.banyuetannews.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 栏目导航条：滚动时显示或隐藏左右箭头
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private ImageView leftImage;
	private ImageView rightImage;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 箭头随滚动显示或隐藏
	public void setSomeParam(View view, ImageView leftImage, ImageView rightImage, Activity context) {
		this.leftImage = leftImage;
		this.rightImage = rightImage;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Nothing changes until the arrows have been supplied and content exists.
		if (leftImage == null || rightImage == null || getChildCount() == 0) {
			return;
		}
		int childWidth = getChildAt(0).getWidth();
		// 内容比控件宽时才显示箭头
		if (childWidth <= getWidth()) {
			return;
		}
		// 不在最左边时显示左箭头
		leftImage.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
		// 不在最右边时显示右箭头
		rightImage.setVisibility(l + getWidth() < childWidth ? View.VISIBLE : View.GONE);
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 10dp at density
		// 1.5 gives 15.
		return (int) (dpValue * scale + 0.5f);
	}
}
