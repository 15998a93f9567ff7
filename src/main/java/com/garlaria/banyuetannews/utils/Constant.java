/*
 * Holds app-wide state as static fields (feed URLs, cached lists, the database helper, shared
 * preferences, display, flags) plus a few helpers for views. initPhoto picks an image source for
 * an ImageView: a default bitmap, the file cache, or an async download whose result is cached and
 * then applied only if the view still carries the URL tag. drawToBmp renders any Drawable into a
 * Bitmap and is used on both cached and downloaded drawables. getVersionName reads the installed
 * package's version name.
 */
package com.garlaria.banyuetannews.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.garlaria.banyuetannews.R;
import com.garlaria.banyuetannews.bean.Ad;
import com.garlaria.banyuetannews.bean.ColumnItem;
import com.garlaria.banyuetannews.bean.PosterAd;
import com.garlaria.banyuetannews.bean.PushMsg;
import com.garlaria.banyuetannews.bean.TableItem;
import com.garlaria.banyuetannews.db.DBUtils;
import com.garlaria.banyuetannews.utils.AsyncImageLoader.ImageCallBack;
import com.garlaria.banyuetannews.widget.FirstVpBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *@Description 所有常量
 */
@SuppressLint("UseSparseArrays")
public class Constant {
    /**
     * The URL ends with an open pageIndex= parameter, so a page number must be appended before
     * use.
     */
    public static final String FirstApi = "http://api3.newsapp.example/getlist.aspx?command-request-type=getzxlist&pageIndex=";
    public static final String ColumnApi = "http://api3.newsapp.example/GetList.aspx?Command-Request-Type=getcolumnlist&Content-type=applocation/vbs.xml&ClientType=android&ParentID=6";
    /**
     * Same open-ended form as FirstApi: the page number is appended after PageIndex=.
     */
    public static final String PostersApi ="http://api3.newsapp.example/GetList.aspx?Command-Request-Type=getzxlist&Content-type=applocation/vbs.xml&ClientType=android&PageIndex=";
	public static List<ColumnItem> columns;
    public static List<PosterAd> posterAds;
    public static ArrayList<Ad> ads;
    public static List<TableItem> mStrings;
    public static DBUtils db;
    public static HandlerUtils handlerUtils;
    public static String Share_name = "share";
    public static SharedPreferences sp;
    public static Editor spEd;
    public static boolean isRefreshSuccess = true;
    public static HashMap<Integer, List<TableItem>> maps = new HashMap<>();
    public static int FONT = 3;
    public static Display display;
    public static ColumnItem DEFAULT_COLUMN =  new ColumnItem();
    public static boolean isHasNet = false;
    public static PushMsg pushMsg;
    public static boolean isFirstLogin = true;
    public static boolean isChanged = false;

	/**
	 * The view must contain an ImageView with id loadingImageView whose background is an
	 * AnimationDrawable, otherwise the cast throws ClassCastException.
	 */
	public static void startLoadAnim(View view) {
		ImageView image = (ImageView) view.findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) image.getBackground();
		animationDrawable.start();
	}
	
	public static void initPhoto(final ImageView head_img, final String imgUrl, Bitmap defaultbmp,
            final Context context, AsyncImageLoader asyncImageLoader) {
        // The tag ties the view to this URL so the async callback can find it again with
        // findViewWithTag; imgUrl must be non-null for the equals check below.
        head_img.setTag(imgUrl);
        // The literal "default" means no remote image, so the default bitmap is shown stretched
        // without any cache or network lookup.
        if (imgUrl.equals("default")) {
            head_img.setImageBitmap(defaultbmp);
            head_img.setScaleType(ScaleType.FIT_XY);
        } else {
        	// With a connection the file cache is tried first and the network second; without one
        	// only the cache is used.
        	if (FirstVpBanner.checkConnection(context)) {
                Bitmap bitmap = FileCache.getInstance().getBmp(imgUrl);
                Drawable cacheImage = null;
                if (bitmap != null) {
                    head_img.setImageBitmap(bitmap);
                }else {
                    // Going by how the result is handled below, a non-null return is shown at
                    // once, while null means the default image stays until the callback delivers
                    // the download.
                    cacheImage = asyncImageLoader.loadDrawable(imgUrl,
                            new ImageCallBack() {
                                @Override
                                public void imageLoaded(Drawable imageDrawable) {
                                    Bitmap bitmap = Constant.drawToBmp(imageDrawable);
                                    // The bitmap is written to the file cache before display, so
                                    // later calls, including offline ones, find it without
                                    // downloading.
                                    FileCache.getInstance().saveBmpData(imgUrl, bitmap);
                                    ImageView tag = null;
                                    if (bitmap != null) {
                                        // findViewWithTag returns head_img itself only while its
                                        // tag still equals imgUrl, so a view reused for another
                                        // URL meanwhile is left alone.
                                        tag = (ImageView) head_img.findViewWithTag(imgUrl);
                                    }
                                    if (tag != null) {
                                        // Both branches show the bitmap; only on Wi-Fi does the
                                        // view also switch to FIT_XY.
                                        if (FirstVpBanner.isWifi(context)) {
                                            tag.setImageBitmap(bitmap);
                                            tag.setScaleType(ScaleType.FIT_XY);
                                        } else {
                                            if (bitmap != null) {
                                                tag.setImageBitmap(bitmap);
                                            }
                                        }
                                    }
                                }
                            });
                    // Null means nothing is ready yet, so the default bitmap fills the view until
                    // the callback replaces it.
                    if (cacheImage == null) {
                        head_img.setImageBitmap(defaultbmp);
                    }else {
                        // Both branches end the same way: the drawable is converted and shown with
                        // FIT_XY.
                        if (FirstVpBanner.isWifi(context)) {
                            Bitmap bitmap2 = Constant.drawToBmp(cacheImage);
                            head_img.setImageBitmap(bitmap2);
                            head_img.setScaleType(ScaleType.FIT_XY);
                        }else {
                            head_img.setScaleType(ScaleType.FIT_XY);
                            Bitmap bitmap2 = Constant.drawToBmp(cacheImage);
                            head_img.setImageBitmap(bitmap2);
                        }
                    }
                }
            }else {
                // Offline path: only the file cache is consulted and no download is started.
                Bitmap bitmap = FileCache.getInstance().getBmp(imgUrl);
                if (bitmap != null) {
                    // The lookup finds head_img itself, since its tag was set to imgUrl at the
                    // start of this method.
                    ImageView tag = (ImageView) head_img.findViewWithTag(imgUrl);
                    head_img.setScaleType(ScaleType.FIT_XY);
                    tag.setImageBitmap(bitmap);
                }else {
                    head_img.setImageBitmap(defaultbmp);
                }
            }
        }
    }
	
	//把Drawable转换成Bitmap
    public static  Bitmap drawToBmp(Drawable drawable) {
        // A null drawable yields a null bitmap.
        Bitmap bitmap = null;
        if (drawable != null) {
            // The bitmap takes the drawable's intrinsic size, so a 120x80 image gives a 120x80
            // bitmap.
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            bitmap = Bitmap
                    .createBitmap(
                            width,
                            height,
                            drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                                    : Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, otherwise the drawable paints into whatever bounds
            // it had, possibly none.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
     * 得到应用程序的版本号
     */
    public static String getVersionName(Context ctx) {
        PackageManager manager = ctx.getPackageManager();

        PackageInfo info;
        // Stays empty if the package lookup fails, so callers get "" rather than null in that
        // case.
        String versionName = "";
        try {
            // Flags 0 asks for basic package info, which is enough for versionName.
            info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionName = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


}
