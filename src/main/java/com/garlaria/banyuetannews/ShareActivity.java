/*
 * Shows a grid of the sharing platforms that ShareSDK reports and, when one is tapped, opens
 * ShareContentActivity with that platform's name, the article title and the article URL. onCreate
 * starts the SDK, fills platList, and then builds the grid, whose adapter reads the same list. The
 * click listener first checks that the QQ or WeChat platforms are usable, showing a toast and
 * stopping if not. stopSDK in onDestroy pairs with initSDK in onCreate.
 */
package com.garlaria.banyuetannews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.garlaria.banyuetannews.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends Activity {
  private GridView gv;
  private RelativeLayout main_top_lay;
  private ImageView top_back;
  private Platform[] platformList;
  private List<Platform> platList;
  /**
   * The intent that started this screen, kept so that the click handler can read its "title" extra
   * later.
   */
  private Intent it;
  /**
   * This default is overwritten in initView by the intent's "url" extra, which is null when the
   * caller did not put one.
   */
  private String url = "http://news.example/chcontent/jrt/2013926/49061.html";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.share_activity);
    ShareSDK.initSDK(this);
    // initPalm must run before initView, because the adapter set there reads platList from
    // getCount and would meet a null list otherwise.
    initPalm();
    initView();
  }

  private void initView() {
    main_top_lay = (RelativeLayout) findViewById(R.id.share_top_lay);
    top_back = (ImageView) findViewById(R.id.share_back);
    main_top_lay.setBackgroundResource(R.drawable.top_share_bg);
    top_back.setVisibility(View.VISIBLE);
    gv = (GridView) findViewById(R.id.gridview);
    gv.setAdapter(new MyGridAdapter());
    it = getIntent();
    url = it.getStringExtra("url");
    setListener();
  }

  private void setListener() {
    top_back.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View arg0) {
        finish();
      }
    });
    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // The special checks depend on the SDK order: position 2 is checked only when that
        // platform is named "QZone", and positions 3 and 4 only when named "Wechat" or
        // "WechatMoments".
        if (pos == 2 && "QZone".equals(platList.get(pos).getName())) {
          if (!platList.get(pos).isValid()) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = ShareActivity.this.getResources().getString(R.string.qq_client_inavailable);
            // The toast is shown from the callback that UIHandler calls, and the early return
            // keeps ShareContentActivity from opening. For example, tapping position 3 while
            // Wechat is not valid shows only the wechat_client_inavailable text.
            UIHandler.sendMessage(msg, new Handler.Callback() {

              @Override public boolean handleMessage(Message msg) {
                switch (msg.what) {
                  case 1: {
                    ToastUtils.getMyToast(ShareActivity.this, msg.obj.toString()).show();
                  }
                  break;
                }
                return false;
              }
            });
            return;
          }
        } else if (pos == 4 || pos == 3) {
          if ("WechatMoments".equals(platList.get(pos).getName()) || "Wechat".equals(platList.get(pos).getName())) {
            if (!platList.get(pos).isValid()) {
              Message msg = new Message();
              msg.what = 1;
              msg.obj = ShareActivity.this.getResources().getString(R.string.wechat_client_inavailable);
              UIHandler.sendMessage(msg, new Handler.Callback() {

                @Override public boolean handleMessage(Message msg) {
                  switch (msg.what) {
                    case 1: {
                      ToastUtils.getMyToast(ShareActivity.this, msg.obj.toString()).show();
                    }
                    break;
                  }
                  return false;
                }
              });
              return;
            }
          }
        }
        Intent intent = new Intent(ShareActivity.this, ShareContentActivity.class);
        intent.putExtra("palm_title", getName(platList.get(pos)));
        intent.putExtra("share_content", it.getStringExtra("title"));
        intent.putExtra("content_url", url);
        // The grid position is passed as the type, so the receiving screen relies on the same 0 to
        // 5 order that the titles use.
        intent.putExtra("type", pos);
        startActivity(intent);
      }
    });
  }

  public void initPalm() {
    platformList = ShareSDK.getPlatformList(this);
    platList = new ArrayList<Platform>();
    platList.clear();
    for (int i = 0; i < platformList.length; i++) {
      // Single sign-on is switched on for each platform before it is added to the list that the
      // grid and the click handler share.
      platformList[i].SSOSetting(true);
      platList.add(platformList[i]);
    }
  }

  class MyGridAdapter extends BaseAdapter {

    @Override public int getCount() {
      return platList.size();
    }

    @Override public Object getItem(int pos) {
      return platList.get(pos);
    }

    @Override public long getItemId(int pos) {
      return pos;
    }

    @Override public View getView(final int pos, View convertView, ViewGroup arg2) {
      if (convertView == null) {
        convertView = LayoutInflater.from(ShareActivity.this).inflate(R.layout.share_item, null);
      }
      ImageView icon = (ImageView) convertView.findViewById(R.id.palm_icon);
      TextView title = (TextView) convertView.findViewById(R.id.palm_title);
      // Titles are fixed by position, not by platform name. A position beyond 5 keeps whatever
      // text the inflated or recycled view already had.
      switch (pos) {
        case 0: // 新浪微博
          title.setText("新浪微博");
          break;
        case 1: // 腾讯微博
          title.setText("腾讯微博");
          break;
        case 2: // QQ空间
          title.setText("QQ空间");
          break;
        case 3: // 微信
          title.setText("微信");
          break;
        case 4: // 朋友圈
          title.setText("朋友圈");
          break;
        case 5: // 人人网
          title.setText("人人网");
          break;
        default: {
        }
      }
      icon.setImageBitmap(getIcon(platList.get(pos)));
      return convertView;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ShareSDK.stopSDK(this);
  }

  /** 获取图标 */
  private Bitmap getIcon(Platform plat) {
    Bitmap bitmap = null;
    if (plat == null) {
      return bitmap;
    }
    String name = plat.getName();
    if (name == null) {
      return bitmap;
    }
    // The lookup lowercases the whole name, so "QZone" becomes the drawable field logo_qzone in
    // the app's R.drawable. If no such field exists, the result is 0.
    int resId = cn.sharesdk.framework.utils.R.getResId(R.drawable.class, "logo_" + plat.getName());
    bitmap = BitmapFactory.decodeResource(getResources(), resId);
    return bitmap;
  }

  /** 获取名称 */
  private String getName(Platform plat) {
    if (plat == null) {
      return "";
    }
    String name = plat.getName();
    if (name == null) {
      return "";
    }
    // getStringRes lowercases the platform name and looks it up as a string resource in this
    // package. For example, "Wechat" becomes the string resource "wechat".
    int resId = cn.sharesdk.framework.utils.R.getStringRes(ShareActivity.this, plat.getName());
    return getString(resId);
  }
}
