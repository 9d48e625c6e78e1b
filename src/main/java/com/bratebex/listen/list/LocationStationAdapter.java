/*
 * RecyclerView adapter listing stations, each with the name of the location currently saved for
 * it. The saved location id is read from the app's location settings using the station's root "id"
 * attribute. That id is resolved to a location map through the station item. The click listener
 * receives the StationItem through the row's tag.
 */
package com.bratebex.listen.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratebex.listen.ListenMainApplication;
import com.bratebex.listen.R;
import com.bratebex.listen.model.StationItem;

import java.util.ArrayList;
import java.util.Map;

public class LocationStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected ListenMainApplication app;
	
	protected final Context context;
	protected ArrayList<StationItem> items;
	
	protected View.OnClickListener onClickListener;
	
	public void setOnClickListener(final View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	public LocationStationAdapter(Context context, ArrayList<StationItem> items) {
		this.context = context;
		this.items = items;
		app = ListenMainApplication.getInstance();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
	    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_station_row, parent, false);
	    return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
		
		StationItem item = items.get(position);
	    ViewHolder holder = (ViewHolder)h;
	    
	    holder.lytLocationStationItem.setOnClickListener(onClickListener);
	    // Tagging the StationItem lets the click handler open that station's location choice
	    // without an index lookup.
	    holder.lytLocationStationItem.setTag(item);

	    // Station Name
	    
	    holder.txtStation.setText(item.getRootAttribute("name"));
	    
	    // Retrieve selected location
	    
	    Map<String, String> location = item.getLocation(app.locationSettings.getString(item.getRootAttribute("id")));
	    if (location != null) {
	    	holder.txtLocation.setText(location.get("name"));
	    }else {
	    	holder.txtLocation.setText(app.getLanguageString("location_not_set_yet"));
	    }
	    
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		
		RelativeLayout lytLocationStationItem;
		TextView txtStation;
		TextView txtLocation;
		
	    public ViewHolder(View v) {
	        super(v);
	        lytLocationStationItem = (RelativeLayout)v;
	        txtStation = (TextView)v.findViewById(R.id.txtStation);
	        txtLocation = (TextView)v.findViewById(R.id.txtLocation);
	    }
	    
	}
}
