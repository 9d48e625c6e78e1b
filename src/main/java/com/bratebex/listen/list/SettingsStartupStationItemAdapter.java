/*
 * List adapter for choosing a startup station. Each row shows a station name and a tick, tinted in
 * the current station's colour, on the selected station. The selection is the id given through
 * setSelectedStationId when one has been set. Until then it is the favouriteStationId stored in
 * the app's settings.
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
import com.bratebex.listen.model.StationItem;
import com.renvolia.framework.utils.Log;

public class SettingsStartupStationItemAdapter extends ItemAdapter {

	private ListenMainApplication listenApp;
	
	private StationItem[] stations;
	/**
	 * Null means nothing has been chosen on this screen yet, so the saved favourite decides which
	 * row is ticked.
	 */
	private String selectedStationId = null;
	
	/**
	* Constructor
	*/
	public SettingsStartupStationItemAdapter(Context context, int textViewResourceId, StationItem[] objects) {
        super(context, textViewResourceId, objects);
        stations = objects;
        listenApp = ListenMainApplication.getInstance();
    }
	
	public void setSelectedStationId(String selectedStationId) {
		this.selectedStationId = selectedStationId;
	}
	
	/**
	* Get view
	*/
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflate 
		if (convertView == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = vi.inflate(R.layout.settings_startup_station_row, null);
	        
	        // Tint is applied only when a row is first inflated; recycled rows keep it.
	        ImageView imgFavouriteStationTick = (ImageView)convertView.findViewById(R.id.imgFavouriteStationTick);
	        imgFavouriteStationTick.setImageResource(R.drawable.bauer_list_tick);
	        imgFavouriteStationTick.getDrawable().setColorFilter(Color.parseColor(listenApp.currentStation.getAttribute("color")), PorterDuff.Mode.SRC_IN);
	    }

	    setView(position, convertView); 
	    return convertView;
	}

	/**
	* Set view
	*/
	public void setView(int position, View convertView) {
		TextView txtStationName = (TextView)convertView.findViewById(R.id.txtStationName);
		ImageView imgFavouriteStationTick = (ImageView)convertView.findViewById(R.id.imgFavouriteStationTick);
		
		if(stations[position] != null) {
			
			// Station name
			
			txtStationName.setText(stations[position].getAttribute("name"));
			
			Log.d("STAT stations[position] != null");
			
			// An explicit selection takes priority over the stored favourite.
			if (selectedStationId != null) {
				
				Log.d("STAT selectedStationId != null");
			
				if (selectedStationId.equals(stations[position].getAttribute("id"))) {
					imgFavouriteStationTick.setVisibility(View.VISIBLE);
				}else {
					imgFavouriteStationTick.setVisibility(View.GONE);
				}
				
			}else {
				
				Log.d("STAT selectedStationId == null");
				
				// Read on every bind; the value is compared with equals, so it must be non-null
				// when no explicit selection is set.
				String favStationId = app.settings.getString("favouriteStationId");
				
				if (favStationId.equals(stations[position].getAttribute("id"))) {
					
					Log.d("STAT equals");
					
					imgFavouriteStationTick.setVisibility(View.VISIBLE);
				}else {
					
					Log.d("STAT !equals");
					
					imgFavouriteStationTick.setVisibility(View.GONE);
				}
			}
		}
	}
}
