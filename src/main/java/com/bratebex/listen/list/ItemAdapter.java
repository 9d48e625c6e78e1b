/*
 * Base ArrayAdapter for the list adapters in this package. It keeps a layout inflater and the
 * framework's application instance. It also declares a setView hook that subclasses override to
 * fill a row for a given position.
 */
package com.bratebex.listen.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import com.renvolia.framework.controller.MainApplication;

public class ItemAdapter extends ArrayAdapter<Object> {

	protected MainApplication app;
	protected LayoutInflater inflater;
	
	/**
	* Constructor
	*/
	public ItemAdapter(Context context, int textViewResourceId, Object[] items) {
        super(context, textViewResourceId, items);
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = MainApplication.getInstance();
    }
	
	/**
	* Set view
	*/
	public void setView(int position, View convertView) {}
}
