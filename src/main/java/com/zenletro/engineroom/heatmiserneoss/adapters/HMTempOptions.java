/*
 * Lists the values of an int array as temperature rows, each followed by the current
 * HMStatics.tempformat suffix, with extra bottom padding on the last shown row.
 */
package com.zenletro.engineroom.heatmiserneoss.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

public class HMTempOptions extends BaseAdapter {
	Context con;
	int[] array;
	LayoutInflater inflate;

	public HMTempOptions(Context _con, int[] _array) {
		con = _con;
		array = _array;
		inflate = LayoutInflater.from(con);
	}

	/**
	 * The array's last element is never shown. For example, a 5-element array gives rows for
	 * indexes 0 to 3.
	 */
	public int getCount() {
		return array.length - 1;
	}

	public Object getItem(int pos) {
		return array[pos];
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int position, View convert, ViewGroup parent) {
		// Each call inflates a new row and ignores the convert view.
		LinearLayout text = (LinearLayout) inflate.inflate(R.layout.list_item,
				null);
		((TextView) text.findViewById(R.id.txtTemp)).setText(""
				+ getItem(position) + HMStatics.tempformat);
		// Position length-2 is the last visible row, so it gets 50 px of bottom padding.
		if(position==array.length-2) {
			text.setPadding(0, 0, 0, 50);
		}
		text.requestFocus();
		return text;
	}

}
