/*
 * Collects the user's name during account setup. onAttach takes the hosting ListenActivity as both
 * the next-step and registration-info callback. onCreateView wires the name field and Next button
 * and fills texts from app's language strings, and onResume focuses the field and asks for the
 * keyboard. The Next button and the keyboard's Next action both go through next(), which forwards
 * a non-empty name and advances.
 */
package com.bratebex.listen.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratebex.listen.ListenActivity;
import com.bratebex.listen.R;

public class AccountSetupNameFragment extends ListenFragment {
	private OnRegisterInfoUpdateListener registerInfoCallback;
	private OnNextListener nextCallback; 
	
	private EditText edtName;
	
    @Override
    public View onCreateView(LayoutInflater inflater, 
    		ViewGroup container, Bundle savedInstanceState) {
    	
        rootView = (ViewGroup)inflater.inflate(R.layout.account_setup_name, container, false);
        
        // When app is null the view is returned before edtName is looked up, so nothing is wired
        // or labelled.
        if(app == null) return rootView;
                
        edtName = (EditText) rootView.findViewById(R.id.edtName);
        edtName.setOnEditorActionListener(actionListener);
        edtName.requestFocus();
        
        Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(onNextButtonListener);
        
        TextView txtAccountSetupNameInfo = (TextView) rootView.findViewById(R.id.txtAccountSetupNameInfo);
        // The info text carries a #APP_NAME# placeholder that is replaced by the appName value
        // from the text section of app.config.
        txtAccountSetupNameInfo.setText(app.getLanguageString("account_setup_name_info").replace("#APP_NAME#", app.config.getValue("text", "appName")));
        
        edtName.setHint(app.getLanguageString("account_setup_name_hint"));
        btnNext.setText(app.getLanguageString("login_next_button"));
        
        return rootView; 
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = (ListenActivity)activity;
        
        try {
        	nextCallback = (OnNextListener)parentActivity;
        	registerInfoCallback = (OnRegisterInfoUpdateListener) parentActivity;
        } catch(Exception ex) {
        	
        }
    }
        
    @Override
    public void onResume() {
    	super.onResume();
    	// SHOW_IMPLICIT is a request that the input method may decline, unlike a forced show.
    	edtName.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
        	      Context.INPUT_METHOD_SERVICE);
        	imm.showSoftInput(edtName, InputMethodManager.SHOW_IMPLICIT);
    }
    
    private OnClickListener onNextButtonListener = new OnClickListener() { 
        public void onClick(View v) { 
    		next();
        } 
    }; 
    
    private EditText.OnEditorActionListener actionListener = new EditText.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Only the Next action runs next() and is consumed; other actions return false and
	            // get default handling.
	            switch(actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					next();
					return true;
				}
			return false;
		}     
    };
    
    private void next() {
    	String name = edtName.getText().toString();
    	
    	// The text is not trimmed, so a name of only spaces passes this check. An empty field
    	// shows the name warning and stays on this step.
    	if(name.length() > 0) {
        	registerInfoCallback.onName(name);
			nextCallback.onNext();
    	} else {
    		Toast.makeText(parentActivity, app.getLanguageString("account_setup_name_warning"), Toast.LENGTH_SHORT).show();
    	}
    }
    
}
