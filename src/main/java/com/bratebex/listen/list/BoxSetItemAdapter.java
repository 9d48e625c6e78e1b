/*
 * RecyclerView adapter for the tracks of a box set. Each row shows a title, a description and an
 * info line combining days left before expiry with duration. It also shows an image, with a
 * fallback to the box set's image, and a progress bar of how far the track was played. The row
 * that the app reports as the current on-demand item is highlighted with an overlay, a play/pause
 * icon and station-coloured text. Click and share listeners are set through setters and find the
 * item by the Integer position stored in each button's tag.
 */
package com.bratebex.listen.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratebex.listen.ListenMainApplication;
import com.bratebex.listen.R;
import com.bratebex.listen.data.BoxSetItem;
import com.squareup.picasso.Picasso;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.ArrayList;

public class BoxSetItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected ListenMainApplication app;
		
	protected final Context context;
	protected ArrayList<BoxSetItem> items;

	protected View.OnClickListener onClickListener;
	protected View.OnClickListener onShareClickListener;
	/**
	 * Fallback artwork used when an item has no usable http(s) image URL of its own.
	 */
	protected String boxSetImageUrl;
	
	public void setOnClickListener(final View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	public void setOnShareClickListener(final View.OnClickListener onShareClickListener) {
		this.onShareClickListener = onShareClickListener;
	}
	
	public BoxSetItemAdapter(Context context, ArrayList<BoxSetItem> items) {
		this.context = context;
		this.items = items;
		app = ListenMainApplication.getInstance();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
	    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.box_set_row, parent, false);
	    return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
		
		BoxSetItem item = items.get(position);
	    ViewHolder holder = (ViewHolder)h;
	    
	    holder.btnBoxSetItem.setOnClickListener(onClickListener);
	    // The listener casts this tag back to Integer to index items.
	    holder.btnBoxSetItem.setTag(Integer.valueOf(position));
	    
	    holder.btnBoxSetItemShare.setOnClickListener(onShareClickListener);
	    holder.btnBoxSetItemShare.setTag(Integer.valueOf(position));
	    
	    holder.txtBoxSetItemTitle.setText(item.getTitle());
	    
	    holder.txtBoxSetItemSubtitle.setText(item.getDescription());
	    
	    String dur = null;
	    
	    // A negative day count means no expiry text. Exactly 1 uses the singular string; every
	    // other non-negative count, including 0, uses the plural. Each string's #DAYS# placeholder
	    // is replaced, so 3 gives the plural text with "3" in place.
	    int days = item.getDaysUntilExpiry();
	    if (days > -1) {
	    	if (days == 1) {
		    	dur = app.getLanguageString("box_sets_available_day").replace("#DAYS#", String.valueOf(days));
		    }else {
		    	dur = app.getLanguageString("box_sets_available_days").replace("#DAYS#", String.valueOf(days));
		    }
	    }
	    
	    // With an expiry, the result reads "<expiry text> | <duration>"; without one, only the
	    // duration is shown.
	    if (dur == null) {
	    	dur = item.getFormattedDuration();
	    }else {
	    	dur += " | "+item.getFormattedDuration();
	    }
	    
	    holder.txtBoxSetItemInfo.setText(dur);
	    
	    // Only URLs starting with "http" are loaded. Otherwise the box-set image is tried, and
	    // failing that the image is cleared so a recycled row does not keep another item's
	    // picture.
	    if (item.getImageUrl() != null && item.getImageUrl().startsWith("http")) {
	    	Picasso.with(context).load(item.getImageUrl()).fit().into(holder.imgBoxSetItemImage);
	    }else if (boxSetImageUrl != null && boxSetImageUrl.startsWith("http")) {
	    	Picasso.with(context).load(boxSetImageUrl).fit().into(holder.imgBoxSetItemImage);
	    }else {
			holder.imgBoxSetItemImage.setImageBitmap(null);
		}
	    
	    // Highlight applies only while on-demand playback is active and this position is the app's
	    // current playlist index; the icon offers play when paused and pause while playing.
	    if (app.isOnDemandPlaying() && app.currentBoxSetPlaylistIdx == position) {
	    	
	    	holder.imgBoxSetItemOverlay.setVisibility(View.VISIBLE);
	    	
	    	if (app.isOnDemandPaused()) {
	    		holder.imgBoxSetItemControl.setImageResource(R.drawable.bauer_boxset_track_play);
	    	}else {
	    		holder.imgBoxSetItemControl.setImageResource(R.drawable.bauer_boxset_track_pause);
	    	}
	    	
	    	// Text Colors
			
			holder.txtBoxSetItemTitle.setTextColor(Color.parseColor(app.currentStation.getAttribute("color")));
			holder.txtBoxSetItemSubtitle.setTextColor(Color.parseColor(app.currentStation.getAttribute("color")));
			holder.txtBoxSetItemInfo.setTextColor(Color.parseColor(app.currentStation.getAttribute("color")));
			
	    }else {
	    	
	    	holder.imgBoxSetItemOverlay.setVisibility(View.GONE);
	    	
	    	holder.imgBoxSetItemControl.setImageResource(R.drawable.bauer_boxset_track_play);
	    	
	    	// Text Colors
			
			holder.txtBoxSetItemTitle.setTextColor(context.getResources().getColor(R.color.BoxSetItemTitleText));
			holder.txtBoxSetItemSubtitle.setTextColor(context.getResources().getColor(R.color.BoxSetItemSubtitleText));
			holder.txtBoxSetItemInfo.setTextColor(context.getResources().getColor(R.color.BoxSetItemDurationText));
			
	    }
	    
		// Get on demand info
	    
	    OnDemandInfo onDemandInfo = app.getOnDemandInfo(item.getId());
	    
	    // Defaults give an empty bar, progress 0 of 100, when there is no stored on-demand info.
	    int duration = 100;
	    int playedSeconds = 0;
	    
	    if (onDemandInfo != null) {
	    	
	    	try {
	    		// Stored times are in milliseconds and the bar works in whole seconds. If reading
	    		// the duration fails, the bar is set to the defaults and binding ends here.
	    		duration = onDemandInfo.duration/1000;
	    	}catch (Exception e) {
	    		holder.prgPlayed.setMax(duration);
	    		holder.prgPlayed.setProgress(playedSeconds);
	    		return;
	    	}
	    	
	    	try {
	    		// Uses the larger of the furthest and current positions, so seeking back does not
	    		// shrink the bar: 90000 ms and 120000 ms give 120.
	    		playedSeconds = (onDemandInfo.furthestPosition > onDemandInfo.position ? onDemandInfo.furthestPosition : onDemandInfo.position)/1000;
	    	}catch (Exception e) {}
	    	
	    }
	    
	    holder.prgPlayed.setMax(duration);
	    holder.prgPlayed.setProgress(playedSeconds);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Looks up the row's views once per holder and applies the station-colour styling that does
	 * not change between binds.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		
		ImageView imgBoxSetItemImage;
		ImageView imgBoxSetItemOverlay;
		ImageView imgBoxSetItemControl;
		TextView txtBoxSetItemTitle;
		TextView txtBoxSetItemSubtitle;
		TextView txtBoxSetItemInfo;
		ImageView btnBoxSetItem;
		ImageView btnBoxSetItemShare;
		ProgressBar prgPlayed;
		
	    public ViewHolder(View v) {
	        super(v);
	        
	        imgBoxSetItemImage = (ImageView)v.findViewById(R.id.imgBoxSetItemImage);
	        imgBoxSetItemOverlay = (ImageView)v.findViewById(R.id.imgBoxSetItemOverlay);
	        // Inserting "99" after '#' turns a six-digit colour into an eight-digit one with alpha
	        // 0x99, e.g. "#FF0000" becomes "#99FF0000", a semi-transparent overlay.
	        imgBoxSetItemOverlay.setBackgroundColor(Color.parseColor(app.currentStation.getAttribute("color").replace("#", "#99")));
	        imgBoxSetItemControl = (ImageView)v.findViewById(R.id.imgBoxSetItemControl);
	        txtBoxSetItemTitle = (TextView)v.findViewById(R.id.txtBoxSetItemTitle);
	        txtBoxSetItemSubtitle = (TextView)v.findViewById(R.id.txtBoxSetItemSubtitle);
	        txtBoxSetItemInfo = (TextView)v.findViewById(R.id.txtBoxSetItemInfo);
	        
	        btnBoxSetItem = (ImageView)v.findViewById(R.id.btnBoxSetItem);
	        btnBoxSetItemShare = (ImageView)v.findViewById(R.id.btnBoxSetItemShare);
	        btnBoxSetItemShare.setColorFilter(Color.parseColor(app.currentStation.getAttribute("color")));
	        
	        prgPlayed = (ProgressBar)v.findViewById(R.id.prgPlayed);
	        // Each holder gets its own drawable, so progress levels set on one row's bar do not
	        // affect another row's.
	        prgPlayed.setProgressDrawable(createDrawable(context));
	    }
	    
	}
	
	public void setBoxSetImageUrl(String boxSetImageUrl) {
		this.boxSetImageUrl = boxSetImageUrl;
	}
	
	// Create progress bar drawable
	
	public Drawable createDrawable(Context context) {
		
		// Background
		
		ShapeDrawable bg = new ShapeDrawable();
        bg.getPaint().setStyle(Paint.Style.FILL);
        bg.getPaint().setColor(context.getResources().getColor(R.color.BoxSetProgressBackground));
        
        // Foreground/Fill
        
        ShapeDrawable fill = new ShapeDrawable();
        fill.getPaint().setStyle(Paint.Style.FILL);
        fill.getPaint().setColor(Color.parseColor(app.currentStation.getAttribute("color")));
        ClipDrawable cd = new ClipDrawable(fill, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        
        // Create list layer drawable
        
        Drawable[] layers = new Drawable[2];
        
        layers[0] = bg;
        layers[1] = cd;
        
        LayerDrawable ld = new LayerDrawable(layers);
        
        // Return 
        
        return ld;
	}
}
