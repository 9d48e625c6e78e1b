/*
 * RecyclerView adapter listing the locations of one station. Each row is a map with at least "id"
 * and "name" keys. A row shows the name and, tinted in the current station's colour, a tick when
 * its id matches the location saved for that station. The click listener receives the whole map
 * through the row view's tag.
 */
package com.bratebex.listen.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratebex.listen.ListenMainApplication;
import com.bratebex.listen.R;

import java.util.ArrayList;
import java.util.Map;

public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected ListenMainApplication app;
	
	protected final Context context;
	protected ArrayList<Map<String, String>> items;
	/**
	 * Key used to read this station's saved location id from the app's location settings.
	 */
	protected String stationId;
	
	protected View.OnClickListener onClickListener;
	
	public void setOnClickListener(final View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	public LocationAdapter(Context context, String stationId, ArrayList<Map<String,String>> items) {
		this.context = context;
		this.items = items;
		this.stationId = stationId;
		app = ListenMainApplication.getInstance();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
	    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_row, parent, false);
	    return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
		
		Map<String, String> item = items.get(position);
	    ViewHolder holder = (ViewHolder)h;
	    
	    holder.lytLocationItem.setOnClickListener(onClickListener);
	    // The whole map is tagged, not the position, so the listener gets the id and name
	    // directly.
	    holder.lytLocationItem.setTag(item);
	    
	    // Set tick
	    
	    String locationId = app.locationSettings.getString(stationId);
	    // The id is compared from the item side, so each map must contain "id"; a missing saved
	    // location simply leaves every tick hidden.
	    holder.imgLocationTick.setVisibility(item.get("id").equals(locationId) ? View.VISIBLE : View.GONE);

	    // Name
	    
	    holder.txtLocation.setText(item.get("name"));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		
		RelativeLayout lytLocationItem;
		TextView txtLocation;
		ImageView imgLocationTick;
		
	    public ViewHolder(View v) {
	        super(v);
	        // Row layout's root view is the clickable RelativeLayout itself.
	        lytLocationItem = (RelativeLayout)v;
	        txtLocation = (TextView)v.findViewById(R.id.txtLocation);
	        imgLocationTick = (ImageView)v.findViewById(R.id.imgLocationTick);
	        imgLocationTick.setImageResource(R.drawable.bauer_list_tick);
	        // SRC_IN recolours the tick icon with the station colour while keeping its shape.
	        imgLocationTick.getDrawable().setColorFilter(Color.parseColor(app.currentStation.getAttribute("color")), PorterDuff.Mode.SRC_IN);
	    }
	}
}
