/*
 * A centered dialog built from a fixed layout and style; its loading animation starts whenever the
 * window gains focus, and setMessage changes its single text line.
 */
package com.garlaria.banyuetannews.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.garlaria.banyuetannews.R;
import com.garlaria.banyuetannews.utils.Constant;

/**
 * 加载中对话框：居中显示转圈动画和一行提示文字
 */
public class LoadingDialog extends Dialog
{

	public LoadingDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static LoadingDialog createDialog(Context context)
	{
		// Use createDialog rather than the bare constructor, because the constructor sets no
		// content view.
		LoadingDialog dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.my_progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// 获得焦点时启动动画
		if (hasFocus)
		{
			Constant.startLoadAnim(getWindow().getDecorView());
		}
	}

	// 设置提示文字
	public LoadingDialog setMessage(String strMessage)
	{
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null)
		{
			tvMsg.setText(strMessage);
		}
		// Returns the dialog for chaining; if the layout has no message view, the text is silently
		// skipped.
		return this;
	}
}
