/*
 * Shows an image from a URL with zoom and tap handling. onCreate reads the "image" extra and, when
 * the network is up, downloads the image on a new thread through getBitmapNet. That thread posts
 * 112 when a bitmap came back and 113 when it is null; with no network, onCreate posts 114 itself.
 * handler runs on the main thread and shows either the downloaded bitmap, with a PhotoViewAttacher
 * attached, or the bundled default image. Both the back button and the back key finish the
 * activity.
 */
package com.garlaria.banyuetannews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.garlaria.banyuetannews.imagescale.PhotoViewAttacher;
import com.garlaria.banyuetannews.utils.NetWorkUtil;
import com.garlaria.banyuetannews.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class ShowWebImageActivity extends Activity {

	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;

	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";
	private ImageView back;
	private ImageView top_line;
	/**
	 * Written by the download thread; handler reads it only after that thread has posted 112.
	 */
	Bitmap bm;
	Bitmap defaultBmp;
	String imagePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_webimage);

		mImageView = (ImageView) findViewById(R.id.iv_photo);
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.default_img);
		defaultBmp = bd.getBitmap();

		imagePath = getIntent().getStringExtra("image");
		// The posted code is handled after onCreate returns, so all the views found below already
		// exist when handler runs.
		if (NetWorkUtil.getNetWork(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						bm = getBitmapNet(imagePath);

						if (bm != null) {
							handler.sendEmptyMessage(112);
						} else {
							handler.sendEmptyMessage(113);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			handler.sendEmptyMessage(114);
		}

		back = (ImageView) findViewById(R.id.top_back);
		top_line = (ImageView) findViewById(R.id.top_line);

		back.setVisibility(View.VISIBLE);
		top_line.setVisibility(View.VISIBLE);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowWebImageActivity.this.finish();
			}
		});

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 114: // 无网络
				ToastUtils.getToast(ShowWebImageActivity.this, "没有可用的网络，请检查设置").show();
				mImageView.setImageBitmap(defaultBmp);
				break;

			case 113: { // 图片下载失败
				ToastUtils
						.getToast(ShowWebImageActivity.this, "数据异常，网络超时!")
						.show();
				mImageView.setImageBitmap(defaultBmp);
				break;
			}

			case 112: // 图片下载成功
				// The attacher and its listeners are created only after a successful download, so
				// the default image gets no zoom handling.
				mAttacher = new PhotoViewAttacher(mImageView);

				mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
				mAttacher.setOnPhotoTapListener(new PhotoTapListener());
				mImageView.setImageBitmap(bm);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Writes and returns the bm field. On any error, OutOfMemoryError included, it returns bm
	 * unchanged and the caller posts 113.
	 */
	protected Bitmap getBitmapNet(String imagePath) throws IOException {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(imagePath);
			// Decodes at full resolution (no bounds-only pass, sample size 1), so a large image
			// can throw the OutOfMemoryError caught below.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;

			conn = (HttpURLConnection) url.openConnection();
			// Connect and read each time out after 8000 ms, which bounds how long the thread waits
			// before reaching the 113 path.
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (OutOfMemoryError e) {
			System.out.println("内存溢出...");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the connection is released whether decoding succeeded or
			// failed.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bm;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the back key is consumed; every other key returns false without being handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		}
		return result;
	};

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			float xPercentage = x * 100f;
			float yPercentage = y * 100f;

		}
	}

	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {

		}
	}

}
