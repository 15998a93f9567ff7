/*
 * Hands out a MyToast for a message. getToast reuses one static toast while the same Context is
 * passed, cancelling it before changing its text, and builds a new centred short toast when the
 * context changes. getMyToast always builds a new toast and makes it the shared one.
 */
package com.garlaria.banyuetannews.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.garlaria.banyuetannews.widget.MyToast;

/**
 * 
 * @Description 实现Toast的单例
 */
@SuppressLint("ShowToast")
public class ToastUtils {

    /**
     * Held statically, so the last Context passed stays referenced until another replaces it.
     */
    private static Context context = null;
    private static MyToast toast = null;

    public static MyToast getToast(Context context, String msg) {
        // Contexts are compared by identity, not equals.
        if (ToastUtils.context == context) {
            toast.cancel();
            toast.setMessage(msg);
        } else {
            ToastUtils.context = context;
            toast = new MyToast(context);
            toast.setMessage(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
        }
        return toast;
    }
    
    public static MyToast getMyToast(Context context, String msg) {
        toast = new MyToast(context);
        toast.setMessage(msg);
        toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
