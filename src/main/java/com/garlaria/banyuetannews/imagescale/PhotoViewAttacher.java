/*
 * Takes over an ImageView's matrix so the user can pinch-zoom between 1x and 3x, double-tap
 * between 1x and 2x, and drag while zoomed. The drawn matrix is always the base matrix, which fits
 * and centers the drawable in the padded area, followed by the supplementary gesture matrix. Every
 * touch goes to both gesture detectors, and each gesture edits only the supplementary matrix and
 * then calls applyMatrix, which clamps the position, pushes the result to the view and notifies
 * the listener. A layout pass with a new drawable or size rebuilds the base matrix and drops any
 * zoom.
 */
package com.garlaria.banyuetannews.imagescale;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 给 ImageView 加上双指缩放、双击缩放和放大后拖动
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	// 基础矩阵：图片居中适应控件；附加矩阵：手势造成的缩放和平移
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Scratch matrix that every getDrawMatrix call reuses instead of allocating a new one for each
	 * gesture event.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];

	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	private OnMatrixChangedListener mMatrixChangeListener;
	private OnPhotoTapListener mPhotoTapListener;

	private Drawable mLastDrawable;
	/**
	 * Drawable and size seen by the last update call; onGlobalLayout compares against them to skip
	 * rebuilding when nothing changed.
	 */
	private int mLastWidth, mLastHeight;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setOnTouchListener(this);
		mImageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		// The MATRIX scale type is required, because setImageMatrix has no visible effect under
		// any other scale type.
		mImageView.setScaleType(ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// 缩放比例限制在 1 到 3 之间
						float scale = getScale();
						// Example: at 2.5 a pinch factor of 1.5 asks for 3.75, which is clamped to
						// 3, so the matrix scales by 3 / 2.5 = 1.2 around the fingers' focal
						// point.
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
						mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});

		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 双击在 1 倍和 2 倍之间切换
				float scale = getScale();
				// Anything below 2x jumps to 2x and anything at or above it returns to 1x; for
				// example, 1.4 scales by 2 / 1.4 around the tapped point.
				float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
				mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					// 点击位置换算成图片上的比例
					float x = (e.getX() - rect.left) / rect.width();
					float y = (e.getY() - rect.top) / rect.height();
					mPhotoTapListener.onPhotoTap(mImageView, x, y);
					return true;
				}
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// 放大后才能拖动
				if (getScale() > MIN_SCALE && !mScaleDetector.isInProgress()) {
					// The detector reports distance as previous minus current position, so it is
					// negated to make the image follow the finger.
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
		// Runs once at construction; if the view has no size yet, update returns early and
		// onGlobalLayout retries once layout gives it a size.
		update();
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		mMatrixChangeListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a drawable the event is not consumed, so it reaches the view's own handling.
		if (mImageView.getDrawable() == null) {
			return false;
		}
		// The scale detector sees each event first, so onScroll can check isInProgress and ignore
		// drags that are part of a pinch.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onGlobalLayout() {
		// 控件大小或图片变了就重算基础矩阵
		if (mImageView.getDrawable() != mLastDrawable || mImageView.getWidth() != mLastWidth
				|| mImageView.getHeight() != mLastHeight) {
			update();
		}
	}

	/**
	 * The drawable and size are recorded before the early return, so onGlobalLayout always
	 * compares against the latest state.
	 */
	private void update() {
		Drawable d = mImageView.getDrawable();
		mLastDrawable = d;
		mLastWidth = mImageView.getWidth();
		mLastHeight = mImageView.getHeight();
		float viewWidth = getViewWidth();
		float viewHeight = getViewHeight();
		if (d == null || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		// Example: a 400x200 drawable in a 200x200 content area is scaled by 0.5 to 200x100 and
		// moved down by 50 to center it.
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		// Any new drawable or size discards the current zoom and pan.
		mSuppMatrix.reset();
		applyMatrix();
	}

	private float getViewWidth() {
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private float getViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	/**
	 * Only the X scale is read because every postScale here uses the same factor on both axes; the
	 * value is the zoom relative to the fitted image.
	 */
	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	/**
	 * Maps the drawable's bounds through the full matrix into content-area coordinates; the shared
	 * rect is overwritten on each call, so callers must not keep it.
	 */
	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	// 图片小于控件时居中，大于控件时不留空边
	private void checkBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float viewWidth = getViewWidth();
		float viewHeight = getViewHeight();
		float dx = 0, dy = 0;
		// Example: an image 100 tall in a 300-tall area with top at 20 gets dy = (300 - 100) / 2 -
		// 20 = 80, which centers it.
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		// Only the supplementary matrix moves, so the base fit is left intact.
		mSuppMatrix.postTranslate(dx, dy);
	}

	private void applyMatrix() {
		// Bounds are corrected before the matrix reaches the view, so an out-of-range position is
		// never drawn.
		checkBounds();
		mImageView.setImageMatrix(getDrawMatrix());
		if (mMatrixChangeListener != null) {
			// The listener receives the shared display rect, which is recomputed on the next call.
			mMatrixChangeListener.onMatrixChanged(getDisplayRect());
		}
	}

	/**
	 * 单击图片时回调，x、y 为点击处在图片上的比例（0 到 1）
	 */
	public static interface OnPhotoTapListener {
		public void onPhotoTap(View view, float x, float y);
	}

	/**
	 * 矩阵变化时回调显示区域
	 */
	public static interface OnMatrixChangedListener {
		public void onMatrixChanged(RectF rect);
	}
}
