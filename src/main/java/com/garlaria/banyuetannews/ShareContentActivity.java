/*
 * Lets the user edit share text and post it, with a link, to one of six social platforms chosen by
 * the integer "type" extra. initView fills the title, text box, URL and type from the intent
 * extras. The send button checks the network, shows the loading dialog and builds share params for
 * that platform. Types 3 and 4 share directly with their own listener; the others go through
 * shareToPalm. Every listener reports back only by posting code 11 (done) or 12 (error) to
 * handler, which dismisses the dialog, shows a toast and finishes on success.
 */
package com.garlaria.banyuetannews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garlaria.banyuetannews.utils.NetWorkUtil;
import com.garlaria.banyuetannews.utils.ToastUtils;
import com.garlaria.banyuetannews.widget.LoadingDialog;

import java.util.HashMap;

/**
 * 分享内容的页面
 */
@SuppressLint("HandlerLeak")
public class ShareContentActivity extends Activity implements
		PlatformActionListener, Handler.Callback {
	/* UI控件 */
	private ImageView top_back;// 返回按钮
	private TextView title;// 主题
	private Button send;
	private RelativeLayout main_top_lay; // 标题背景

	private LoadingDialog loadingDialog;

	EditText share_txt;

	/**
	 * Appended to the share text for most platforms and used as the title link for QZone and
	 * Renren; read from the "content_url" extra.
	 */
	String url = "";// 链接路径
	/**
	 * Platform selector from the "type" extra: 0 Sina Weibo, 1 Tencent Weibo, 2 QZone, 3 WeChat
	 * friends, 4 WeChat Moments, 5 Renren; handler also reads it to decide whether to show the
	 * success toast.
	 */
	int type;

	SinaWeibo.ShareParams sina;
	TencentWeibo.ShareParams tencent;
	QZone.ShareParams qq;
	Wechat.ShareParams weixin;
	WechatMoments.ShareParams weParams;
	Renren.ShareParams renren;
	
	/**
	 * Set by cases 0, 1, 2 and 5 of the send click and then passed to shareToPalm; the values are
	 * overwritten on each click of those types.
	 */
	Platform.ShareParams base_sp = null;
	Platform weibo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 自定义分享编辑页面UI
		setContentView(R.layout.share_content_activity);
		initView();
		initListener();
	}

	public void initView() {
		top_back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);
		send = (Button) findViewById(R.id.top_button);
		main_top_lay = (RelativeLayout) findViewById(R.id.main_top_lay);
		main_top_lay.setBackgroundResource(R.drawable.top_share_bg);
		top_back.setVisibility(View.VISIBLE);
		send.setVisibility(View.VISIBLE);
		send.setText("发 送");
		loadingDialog = LoadingDialog.createDialog(this);
		loadingDialog.setMessage("发送中...");
		share_txt = (EditText) findViewById(R.id.share_txt);
		// getExtras() must return non-null, so the launching intent has to carry extras; a missing
		// "type" int reads as 0, which selects Sina.
		String maintitle = getIntent().getExtras().getString("palm_title");
		String mainshare_txt = getIntent().getExtras().getString(
				"share_content");
		url = getIntent().getExtras().getString("content_url");
		type = getIntent().getExtras().getInt("type");
		title.setText(maintitle);
		share_txt.setText(mainshare_txt);
		
	}

	public void initListener() {
		top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareContentActivity.this.finish();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network, code 10 makes handler dismiss the dialog and toast, and the
				// return skips building any params.
				if (NetWorkUtil.getNetWork(ShareContentActivity.this)) {
					loadingDialog.show();
				} else {
					handler.sendEmptyMessage(10);
					return;
				}

				// Kept in the field so the cases below can build text from it; for type 1 with
				// message "abc" and url "u" the posted text is "abcu", with no separator.
				message = share_txt.getText().toString();
				switch (type) {
				case 0:
					sina = new SinaWeibo.ShareParams();
					sina.text = "@" + getResources().getString(R.string.share_from) + message + url;
					sina.imagePath = "";
					base_sp = sina;
					weibo = ShareSDK.getPlatform(ShareContentActivity.this,
							SinaWeibo.NAME);
					Log.i("info", "sina");
					break;
				case 1:
					tencent = new TencentWeibo.ShareParams();
					tencent.text = message + url;
					base_sp = tencent;
					weibo = ShareSDK.getPlatform(ShareContentActivity.this,
							TencentWeibo.NAME);
					Log.i("info", "tencent");
					break;
				case 2:
					qq = new QZone.ShareParams();
					qq.setTitle("@示例新闻   " + message);
					qq.setText(url);
					qq.setTitleUrl(url);
					qq.setSite("示例新闻");
					qq.setSiteUrl("http://edu.news.example");
					base_sp = qq;
					weibo = ShareSDK.getPlatform(ShareContentActivity.this,
							QZone.NAME);
					Log.i("info", "QZone");
					break;
				case 3:

					// The WeChat cases share right here with their own listener, so weibo and
					// base_sp are left untouched; cancel posts nothing, so the dialog stays up
					// until onResume dismisses it.
					Platform plat = ShareSDK.getPlatform(
							ShareContentActivity.this, Wechat.NAME);
					plat.setPlatformActionListener(new PlatformActionListener() {

						@Override
						public void onError(Platform platform, int action,
								Throwable t) {
							handler.sendEmptyMessage(12);
						}

						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {
							handler.sendEmptyMessage(11);
						}

						@Override
						public void onCancel(Platform platform, int action) {
						}
					});
					 Wechat.ShareParams sp = new Wechat.ShareParams();
					 sp.title = share_txt.getText().toString();
					 sp.text = share_txt.getText().toString() + url;
					 
					 sp.shareType = Platform.SHARE_TEXT;
					 
					 plat.share(sp);
					break;
				/**
				 * 朋友圈
				 */
				case 4:
					Platform plat2 = ShareSDK.getPlatform(
							ShareContentActivity.this, WechatMoments.NAME);
					plat2.setPlatformActionListener(new PlatformActionListener() {

						@Override
						public void onError(Platform platform, int action,
								Throwable t) {
							handler.sendEmptyMessage(12);
						}

						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {
							handler.sendEmptyMessage(11);
						}

						@Override
						public void onCancel(Platform platform, int action) {
						}
					});
					 Wechat.ShareParams sp2 = new Wechat.ShareParams();
					 sp2.title = share_txt.getText().toString();
					 sp2.text = share_txt.getText().toString() + url;

					 sp2.shareType = Platform.SHARE_TEXT;
					 plat2.share(sp2);
					Log.i("info", "weParams");
					break;
				case 5:
					renren = new Renren.ShareParams();
					renren.text = "<示例新闻>";           // 分享到人人的文本内容
					renren.comment = "示例新闻"; // 要发布的评论内容
					renren.title = message;		       // 分享的标题
					renren.titleUrl = url;	       // 分享的标题的链接
					
					base_sp = renren;
					weibo = ShareSDK.getPlatform(ShareContentActivity.this,
							Renren.NAME);
					Log.i("info", "Renren");
					break;

				default:
					break;
				}
				// Only types 0, 1, 2 and 5 set weibo and base_sp; types 3 and 4 have already
				// shared above.
				if(type != 4 && type != 3) {
					shareToPalm(weibo, base_sp);
				}
			}
		});
	}

	/**
	 * Written by the send click before the share params are built from it.
	 */
	String message = "";

	/**
	 * Installs a listener that turns an error into code 12 and completion into 11, then starts the
	 * share; a cancel posts no code.
	 */
	public void shareToPalm(Platform weibo, Platform.ShareParams weParams) {
		weibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				handler.sendEmptyMessage(12);
				t.printStackTrace();
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				handler.sendEmptyMessage(11);
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		weibo.share(weParams);
	}

	/**
	 * Created during field setup on the main thread, so listener callbacks reach the UI only
	 * through messages posted here; every code dismisses the loading dialog first.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
			case 11: // 分享成功
				// Only Sina, Tencent and Renren shares get a success toast; the others finish
				// without one.
				if(type == 1 || type == 5 || type == 0) {
					ToastUtils.getMyToast(ShareContentActivity.this, "分享成功").show();
				}
				// Finishing only on success keeps the editor open after a failure so the user can
				// send again.
				ShareContentActivity.this.finish();
				break;
			case 12: // 分享失败
				ToastUtils.getMyToast(ShareContentActivity.this, "分享失败").show();
				break;
			case 10: // 无网络
				ToastUtils.getToast(ShareContentActivity.this, "没有可用的网络，请检查设置").show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Clears a dialog left showing when the activity comes back to the front with no code posted,
	 * such as after a cancelled share.
	 */
	protected void onResume() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onResume();
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {

	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {

	}

	/**
	 * Callback for Handler messages: for what 1 it toasts msg.obj as text, and it returns false in
	 * every case.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case 1: {
			String text = String.valueOf(msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}

			break;

		}

		return false;
	}
}
