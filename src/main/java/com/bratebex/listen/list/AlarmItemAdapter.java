/*
 * Binds alarm entries to list rows, one row per entry. Each row shows a zero-padded time, the
 * alarm name in bold and a localized summary of its repeat days, plus an on/off toggle and a
 * delete button. Each clickable view carries its row position as a tag. The caller's listeners use
 * that tag to find the matching entry in the same array passed to the constructor, so the array
 * order must match what the listeners index.
 */
package com.bratebex.listen.list;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bratebex.listen.ListenMainApplication;
import com.bratebex.listen.R;
import com.bratebex.listen.alarm.AlarmEntry;

public class AlarmItemAdapter extends ItemAdapter {

	private ListenMainApplication app;
	private View.OnClickListener onAlarmClickListener;
	private View.OnLongClickListener onLongAlarmClickListener;
	private View.OnClickListener onEnabledClickListener;
	private View.OnClickListener onAlarmDeleteClickListener;
	
	/**
	 * Same array handed to the superclass, kept here with its element type so rows can read alarm
	 * fields without casting.
	 */
	private AlarmEntry[] items;
	
	/**
	* Constructor
	*/
	public AlarmItemAdapter(Context context, int textViewResourceId, AlarmEntry[] items, View.OnClickListener onAlarmClickListener, View.OnLongClickListener onLongAlarmClickListener, View.OnClickListener onEnabledClickListener, View.OnClickListener onAlarmDeleteClickListener) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.onAlarmClickListener = onAlarmClickListener;
        this.onLongAlarmClickListener = onLongAlarmClickListener;
        this.onEnabledClickListener = onEnabledClickListener;
        this.onAlarmDeleteClickListener = onAlarmDeleteClickListener;
        app = ListenMainApplication.getInstance();
    }
	
	/**
	 * Reuses a recycled row when one is given and only inflates the alarm_row layout when there is
	 * none, then fills it through setView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflate 
		if (convertView == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = vi.inflate(R.layout.alarm_row, null);
	    }

	    setView(position, convertView);
		
	    return convertView;
	}
	
	/**
	 * Every listener, tag and toggle state is set again on each call, because a recycled row still
	 * holds the values from the position it showed before.
	 */
	public void setView(int position, View convertView) {
		
		if (items[position] != null) {
			
			// Set Time
			
			TextView time = (TextView)convertView.findViewById(R.id.txtAlarmTime);
	        // Pads single-digit values with a leading zero, so hour 7 and minute 5 give "07:05"
	        // while 14 and 30 give "14:30".
	        time.setText((items[position].hour < 10 ? "0"+items[position].hour : items[position].hour) + ":" + (items[position].minute < 10 ? "0"+items[position].minute : items[position].minute));
		        
	        // Set Title
			
	        TextView title = (TextView)convertView.findViewById(R.id.txtAlarmTitle);
	        // The name is HTML-escaped before being wrapped in bold tags, so characters such as
	        // '<' or '&' in a name show as text instead of being read as markup.
	        title.setText(Html.fromHtml("<b>"+TextUtils.htmlEncode(items[position].name)+"</b>, "+getRepeatDays(items[position].repeatDays)));
	        
	        // Set Click Event Handler
	        
	        Button btnTitle = (Button)convertView.findViewById(R.id.btnAlarmTitle);
	        // Position is stored as an autoboxed Integer; the click listener reads it back to know
	        // which entry was tapped.
	        btnTitle.setTag(position);
	        btnTitle.setOnClickListener(onAlarmClickListener);
	        
	        // Set Long Click Event Handler
	        
	        btnTitle.setOnLongClickListener(onLongAlarmClickListener);
	        
	        // Set On/Off Toggle
	        
	        ToggleButton tglState = (ToggleButton)convertView.findViewById(R.id.tglAlarmState);
	        tglState.setTag(position);
	        tglState.setOnClickListener(onEnabledClickListener);
	        
	        // Both branches are needed: a recycled toggle keeps its old checked state unless it is
	        // set explicitly.
	        if (items[position].enabled) {
	        	tglState.setChecked(true);
	        }else {
	        	tglState.setChecked(false);
	        }
	        
	        // Set Delete Btn Event Handler
	        
	        ImageButton delete = (ImageButton)convertView.findViewById(R.id.btnAlarmDelete);
	        delete.setTag(position);
	        delete.setOnClickListener(onAlarmDeleteClickListener);
    	}
	}
	
	/**
	 * Builds a comma-separated summary from a seven-slot array in which index 0 is Sunday, 1–5
	 * Monday–Friday and 6 Saturday, judging by the language keys used. The array needs at least
	 * seven entries. isOneOff doubles as "nothing appended yet", which decides whether a ", "
	 * separator goes first. Example: slots 1, 3 and 6 set give the Monday, Wednesday and Saturday
	 * short names joined by ", ".
	 */
	private String getRepeatDays(boolean[] repeatDays) {

		Log.d("ALA", "getRepeatDays()");
		
		boolean isOneOff = true;
		
		StringBuilder sb = new StringBuilder();
		
		// All five weekdays collapse into a single "weekdays" label instead of five names.
		if (repeatDays[1] && repeatDays[2] && repeatDays[3] && repeatDays[4] && repeatDays[5]) {
			
			sb.append(app.getLanguageString("alarms_repeat_weekdays"));
			
			isOneOff = false;
	        
		}else {
		
			if (repeatDays[1]) {
				sb.append(app.getLanguageString("alarms_repeat_monday_short"));
				isOneOff = false;
			}
			
			if (repeatDays[2]) {
				if (!isOneOff) { sb.append(", "); }
				sb.append(app.getLanguageString("alarms_repeat_tuesday_short"));
				isOneOff = false;
			}
			
			if (repeatDays[3]) {
				if (!isOneOff) { sb.append(", "); }
				sb.append(app.getLanguageString("alarms_repeat_wednesday_short"));
				isOneOff = false;
			}
			
			if (repeatDays[4]) {
				if (!isOneOff) { sb.append(", "); }
				sb.append(app.getLanguageString("alarms_repeat_thursday_short"));
				isOneOff = false;
			}
			
			if (repeatDays[5]) {
				if (!isOneOff) { sb.append(", "); }
				sb.append(app.getLanguageString("alarms_repeat_friday_short"));
				isOneOff = false;
			}
			
		}
		
		// Saturday plus Sunday collapse into a "weekends" label, so all seven days give "weekdays,
		// weekends".
		if (repeatDays[6] && repeatDays[0]) {
			
			if (!isOneOff) { sb.append(", "); }
			sb.append(app.getLanguageString("alarms_repeat_weekends"));
			isOneOff = false;
			
		}else {
		
			if (repeatDays[6]) {
				if (!isOneOff) { sb.append(", "); }
				sb.append(app.getLanguageString("alarms_repeat_saturday_short"));
				isOneOff = false;
			}
	
			if (repeatDays[0]) {
				if (!isOneOff) { sb.append(", "); }
				sb.append(app.getLanguageString("alarms_repeat_sunday_short"));
				isOneOff = false;
			}
			
		}
		
		// No day was set, so the alarm is shown as firing once.
		if (isOneOff) {
			sb.append(app.getLanguageString("alarms_repeat_once"));
		}
		
		Log.d("ALA", "repeat days: "+sb.toString());
		
		return sb.toString();
	}
}
