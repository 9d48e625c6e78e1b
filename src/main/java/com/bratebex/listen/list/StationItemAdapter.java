/*
 * Binds one station per list row, styling the row and filling in its logo and info text. Colours
 * come from state-list drawables and a colour state list keyed on pressed and selected, so calling
 * setSelected on the row's views is enough to switch between the current station's colour and the
 * default grey palette. A row counts as selected when its station id matches the application's
 * current station. Logos come first from the preloaded lock-screen image manager and otherwise
 * from Picasso. The info lines show the now-playing track, the current programme or the station
 * description, unless the station has no location set.
 */
package com.bratebex.listen.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratebex.listen.ListenMainApplication;
import com.bratebex.listen.R;
import com.bratebex.listen.model.StationItem;
import com.squareup.picasso.Picasso;
import com.renvolia.framework.model.EPGItem;
import com.renvolia.framework.model.PlayoutItem;

public class StationItemAdapter extends ItemAdapter {
	
    private StationItem stations[];
    private ListenMainApplication listenApp;

    /**
     * Keeps the same array that is passed to the superclass, so setView can index it by row
     * position.
     */
    public StationItemAdapter(Context context, int textViewResourceId, StationItem[] obj) {
        super(context, textViewResourceId, obj);
        stations = obj;
        listenApp = ListenMainApplication.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflates station_row only when there is no recycled row. Otherwise the recycled view is
        // reused and fully rebound by setView.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.station_row, null);
        }
        
        setView(position, row);
        return row;
    }
    
    @Override
    public void setView(int position, View row) {
    	
        ImageView imgLogo = (ImageView)row.findViewById(R.id.imgStationLogo);
        ImageView imgBack = (ImageView)row.findViewById(R.id.imgStationBack);
        ImageView imgBarBackground = (ImageView)row.findViewById(R.id.imgStationBackBar);
        TextView txtStation = (TextView)row.findViewById(R.id.txtStation);
        TextView txtStationInfo1 = (TextView)row.findViewById(R.id.txtStationInfo1);
        TextView txtStationInfo2 = (TextView)row.findViewById(R.id.txtStationInfo2);

        GradientDrawable barBg = new GradientDrawable();
        barBg.setColor(Color.parseColor("#bcbfc3"));
       
        GradientDrawable barBgSelected = new GradientDrawable();       
        // The pressed and selected colour is taken from the current station's "color" attribute,
        // which Color.parseColor must accept or it throws.
        barBgSelected.setColor(Color.parseColor(listenApp.currentStation.getAttribute("color")));

        GradientDrawable backBg = new GradientDrawable();
        backBg.setColor(Color.parseColor("#dadcdd"));

        GradientDrawable backBgSelected = new GradientDrawable();
        backBgSelected.setColor(Color.parseColor("#ffffff"));
        
        // A StateListDrawable uses the first state set that matches. The empty set matches
        // everything, so it must stay last or it would hide the pressed and selected entries.
        StateListDrawable stateListBarBg = new StateListDrawable();
        stateListBarBg.addState(new int[] {android.R.attr.state_pressed}, barBgSelected);
        stateListBarBg.addState(new int[] { android.R.attr.state_selected }, barBgSelected);
        stateListBarBg.addState(new int[] {}, barBg);
        imgBarBackground.setImageDrawable(stateListBarBg);
        
        StateListDrawable stateListBack = new StateListDrawable();
        stateListBack.addState(new int[] {android.R.attr.state_pressed}, backBgSelected);
        stateListBack.addState(new int[] { android.R.attr.state_selected }, backBgSelected);
        stateListBack.addState(new int[] {}, backBg);
        imgBack.setImageDrawable(stateListBack);
        
        // State specs and colours pair up by index: pressed gets the station colour, then selected
        // gets the station colour, then any other state gets MenuText.
        ColorStateList textColors = new ColorStateList(
            new int[][] {  
                    new int[] { android.R.attr.state_pressed },
                    new int[] { android.R.attr.state_selected },
                    new int[] {},
                },
                new int[] { 
                     Color.parseColor(listenApp.currentStation.getAttribute("color")),
                     Color.parseColor(listenApp.currentStation.getAttribute("color")),
                     getContext().getResources().getColor(R.color.MenuText)
                }
        );
        
        txtStation.setTextColor(textColors);
        txtStationInfo1.setTextColor(textColors);
        txtStationInfo2.setTextColor(textColors);

        // Resets visibility because a recycled row may have had this line hidden by an earlier
        // bind.
        txtStationInfo2.setVisibility(View.VISIBLE);
        if (stations[position] != null) {    
            // Shows the selected look when this is the current station and either nothing on
            // demand is playing or a box-set playlist is set. For example, the current station
            // during on-demand playback with no box set falls back to the unselected look.
            if (listenApp.currentStation.getAttribute("id").equals(stations[position].getAttribute("id")) && (!app.isOnDemandPlaying() || listenApp.currentBoxSetPlaylist != null)) {
                try {
                    // The image manager keys bitmaps by station id plus URL, so the URL passed
                    // here must be the same attribute that was registered at startup.
                    Bitmap logoBitmap = listenApp.initFeed.lockScreenImageManager.getImage(stations[position].getAttribute("id"), stations[position].getAttribute("menuSelectedLogoUrl"));
                    if (logoBitmap != null) {
                        imgLogo.setImageBitmap(logoBitmap);
                    } else {
                        Picasso.with(getContext())
                               .load(stations[position].getAttribute("menuSelectedLogoUrl"))
                               .fit()
                               .into(imgLogo);
    
                    }
                } catch (Exception e) {
                    imgLogo.setImageBitmap(null);
                }
                // Setting selected on every styled view makes the state lists above pick the
                // station colour.
                imgBack.setSelected(true);
                imgBarBackground.setSelected(true);
                txtStation.setSelected(true);
                txtStationInfo1.setSelected(true);
                txtStationInfo2.setSelected(true);
            } else {
                try {
                    Bitmap logoBitmap = listenApp.initFeed.lockScreenImageManager.getImage(stations[position].getAttribute("id"), stations[position].getAttribute("menuUnselectedLogoUrl"));
                    if (logoBitmap != null) {
                        imgLogo.setImageBitmap(logoBitmap);
                    } else {
                        Picasso.with(getContext())
                               .load(stations[position].getAttribute("menuUnselectedLogoUrl"))
                               .fit()
                               .into(imgLogo);
                    }
                } catch (Exception e) {
                    imgLogo.setImageBitmap(null);
                }
                imgBack.setSelected(false);
                imgBarBackground.setSelected(false);
                txtStation.setSelected(false);
                txtStationInfo1.setSelected(false);
                txtStationInfo2.setSelected(false);
            }
            
            txtStation.setText(Html.fromHtml("<b>" + stations[position].getAttribute("name") + "</b>"));
            // Now-playing and programme data are looked up by row position, not station id, so the
            // playout feed manager's ordering must match the stations array.
            PlayoutItem np = listenApp.playoutFeedManager.getNowPlaying(position);
            EPGItem epg = listenApp.playoutFeedManager.getNowPlayingProgram(position);
            // With a track, the artist goes on one line and the title is quoted on a second line.
            // Otherwise a non-empty programme name or else the description may take two lines and
            // the second line is hidden.
            if (np != null) {
                txtStationInfo1.setMaxLines(1);
                txtStationInfo1.setText(np.artist);
                txtStationInfo2.setVisibility(View.VISIBLE);
                txtStationInfo2.setText("\"" + np.name + "\"");
            } else {
                if (epg != null && epg.name != null && epg.name.length() > 0) {
                    txtStationInfo1.setText(epg.name);
                } else {
                    txtStationInfo1.setText(stations[position].getAttribute("description"));
                }
                txtStationInfo1.setMaxLines(2);
                txtStationInfo2.setVisibility(View.GONE);
            }
            
            // A station without a location overrides whatever text was set above with the
            // localized "location_not_set_yet" message.
            if (!stations[position].isLocationSet()) {
                txtStationInfo1.setVisibility(View.VISIBLE);
                txtStationInfo2.setVisibility(View.GONE);
                txtStationInfo1.setText(listenApp.getLanguageString("location_not_set_yet"));
            }
        }      
    }
   
}
