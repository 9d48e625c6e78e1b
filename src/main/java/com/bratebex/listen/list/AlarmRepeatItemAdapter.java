/*
 * Shows the days of the week as rows, each with a tick that is visible only when the matching flag
 * in a parallel boolean array is set. The tick icon is tinted with the current station's colour
 * once, when a row is first inflated. Rows are then refreshed through setView on every call.
 */
package com.bratebex.listen.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratebex.listen.ListenMainApplication;
import com.bratebex.listen.R;

public class AlarmRepeatItemAdapter extends ItemAdapter {
	
	private ListenMainApplication listenApp;
	
	private String[] days;
	/**
	 * Parallel to days: the flag for days[i] is at repeatDays[i], so it must be at least as long
	 * as days.
	 */
	private boolean[] repeatDays;
	
	/**
	* Constructor
	*/
	public AlarmRepeatItemAdapter(Context context, int textViewResourceId, String[] days, boolean[] repeatDays) {
        super(context, textViewResourceId, days);
        this.days = days;
        this.repeatDays = repeatDays;
        listenApp = ListenMainApplication.getInstance();
    }
	
	/**
	* Get view
	*/
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate 
		if (convertView == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = vi.inflate(R.layout.alarm_repeat_row, null);
	        
	        // Tint is applied only at inflation; recycled rows keep it, so the colour is not
	        // updated if the station changes while rows are reused.
	        ImageView imgRepeatDayTick = (ImageView)convertView.findViewById(R.id.imgRepeatDayTick);
	        imgRepeatDayTick.setImageResource(R.drawable.bauer_list_tick);
	        // SRC_IN keeps the icon's shape and replaces its pixels with the station colour.
	        imgRepeatDayTick.getDrawable().setColorFilter(Color.parseColor(listenApp.currentStation.getAttribute("color")), PorterDuff.Mode.SRC_IN);
	    }
	    setView(position, convertView); 
	    return convertView;
	}

	/**
	* Set view
	*/
	public void setView(int position, View convertView) {
		TextView txtRepeatDay = (TextView)convertView.findViewById(R.id.txtRepeatDay);
		ImageView imgRepeatDayTick = (ImageView)convertView.findViewById(R.id.imgRepeatDayTick);
		if (days[position] != null) {
			txtRepeatDay.setText(days[position]);
			// Tick is shown or hidden on every bind, since a recycled row may still show the
			// previous position's state.
			if (repeatDays[position]) {
				imgRepeatDayTick.setVisibility(View.VISIBLE);
			}else {
				imgRepeatDayTick.setVisibility(View.GONE);
			}
		}
	}
}
