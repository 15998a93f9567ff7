/*
 * A themed dialog built by createDialog from a layout id and centred on screen. A static field
 * keeps the last dialog created, and setTitile returns it.
 */
package com.garlaria.banyuetannews.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.garlaria.banyuetannews.R;

public class MyProgressDialog extends Dialog
{

	/**
	 * Shared by all instances; holds the dialog from the most recent createDialog call.
	 */
	private static MyProgressDialog customProgressDialog = null;

	private Context context = null;

	public MyProgressDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	public MyProgressDialog(Context context, int theme)
	{
		// This constructor leaves the context field null.
		super(context, theme);
	}

	public static MyProgressDialog createDialog(Context context , int id)
	{
		// Each call replaces the stored dialog with a new one.
		customProgressDialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		customProgressDialog.setContentView(id);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{

		if (customProgressDialog == null)
		{
			return;
		}
	}

	// 参数 strTitle 未使用，直接返回当前对话框
	public MyProgressDialog setTitile(String strTitle)
	{
		return customProgressDialog;
	}
}
