/*
 * A ViewPager that inspects touches before normal dispatch: a press that never moves beyond the
 * touch slop and ends with an up opens the stored link through ACTION_VIEW. Paging still works
 * because every event is passed on to the parent afterwards.
 */
package com.garlaria.banyuetannews.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 广告轮播：点击当前海报时用浏览器打开它的链接，滑动照常翻页
 */
public class MyViewPager extends ViewPager {

	private Context mContext;
	private String url;
	private float downX;
	private float downY;
	/**
	 * Starts as true, so an up without a preceding down never counts as a tap.
	 */
	private boolean isMoved = true;
	private int touchSlop;

	public MyViewPager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	// 记下当前海报的链接
	public void setPos(Context context, String url) {
		this.mContext = context;
		this.url = url;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			isMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement beyond the slop on either axis marks a drag; for example, with a slop of 8
			// a 10px sideways move is enough.
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				isMoved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// 没有拖动即为点击，链接不为空时打开
			if (!isMoved && mContext != null && url != null && !url.equals("")) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(it);
			}
			break;
		}
		// Events always reach the parent, so swiping still pages even after a tap has opened the
		// link.
		return super.dispatchTouchEvent(ev);
	}
}
