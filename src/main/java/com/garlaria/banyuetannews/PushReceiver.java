/*
 * Reacts only to the push library's notification-opened broadcast, handing its extras and action
 * on to PushMessageActivity.
 */
package com.garlaria.banyuetannews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * 用户打开推送通知时，打开推送消息页面
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, PushMessageActivity.class);
			i.putExtras(intent.getExtras());
			i.setAction(intent.getAction());
			// A receiver's context is not an activity, so a new-task flag is needed to start one
			// from here.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
