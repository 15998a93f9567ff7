/*
 * Shows every available column with a checkbox and keeps the chosen ones as rows in
 * DatabaseHelper.COLUMN_TABLE. Checking a box inserts the node id and name, and unchecking deletes
 * by node id. Rendering queries the table for each row to set the box state and the title colour:
 * gray when chosen, black otherwise. Each toggle also stores the "haveDB" preference, sets
 * Constant.isChanged and puts an empty list into Constant.maps under that node id, so code reading
 * those statics sees the change.
 */
package com.garlaria.banyuetannews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlaria.banyuetannews.R;
import com.garlaria.banyuetannews.bean.ColumnItem;
import com.garlaria.banyuetannews.db.DBUtils;
import com.garlaria.banyuetannews.db.DatabaseHelper;
import com.garlaria.banyuetannews.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class ColumnListAdapter extends BaseAdapter{
	private Context context;
	private List<ColumnItem> lists;

	public ColumnListAdapter(Context context, List<ColumnItem> lists) {
		this.context = context;
		this.lists = lists;
	}

	/**
	 * Unlike a bare refresh, this swaps in the new list first and then redraws.
	 */
	public void notifyDataSetChanged(List<ColumnItem> lists){
		this.lists =lists;
		this.notifyDataSetChanged();
	};
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.column_list_item, null);
		final TextView column_title = (TextView) view.findViewById(R.id.column_title);
		final CheckBox column_button = (CheckBox) view.findViewById(R.id.column_button);
		column_title.setText(lists.get(position).getNodename());
		// The whole table is read for every row drawn, not once per refresh.
		List<ColumnItem> columns = DBUtils.selectAllColumn(DatabaseHelper.COLUMN_TABLE , context);
		// 表中存储不止一个字段
		if (columns.size()  != 1) {
			List<ColumnItem> column = DBUtils.selectColumnById(DatabaseHelper.COLUMN_TABLE , context, lists.get(position).getNodeid());
			//表中不存在已定制的字段
			if (column == null) {
				column_button.setChecked(false);
				column_title.setTextColor(context.getResources().getColor(R.color.black));
			} else {//表中存在已定制的字段
				column_button.setChecked(true);
				column_title.setTextColor(context.getResources().getColor(R.color.gray));
			}
		} else {	//表中只存在一个字段
			column_button.setChecked(false);
			column_title.setTextColor(context.getResources().getColor(R.color.black));
		}
		// The listener is attached only after setChecked above, so the initial state set for this
		// fresh view does not fire it.
		column_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// commit writes the preference synchronously before the table is touched.
				Constant.spEd.putBoolean("haveDB", true);
				Constant.spEd.commit();
				Constant.isChanged = true;
				if (isChecked) {
					// The table is checked first so that a repeated check does not insert a second
					// row for the same node id.
					List<ColumnItem> column = DBUtils.selectColumnById(DatabaseHelper.COLUMN_TABLE , context, lists.get(position).getNodeid());
					if (column == null) {
						column_title.setTextColor(context.getResources().getColor(R.color.gray));
						DBUtils.insert(DatabaseHelper.COLUMN_TABLE, context, lists.get(position).getNodeid(), lists.get(position).getNodename());
					}
				} else {
					column_title.setTextColor(context.getResources().getColor(R.color.black));
					DBUtils.deleteById(context, lists.get(position).getNodeid());
				}
				// This runs for both check and uncheck, replacing this node id's entry with an
				// empty list.
				Constant.maps.put(lists.get(position).getNodeid(), new ArrayList<>());
			}
		});
		return view;
	}

}
