/*
 * Collects the user's age during account setup. onAttach takes the hosting ListenActivity as both
 * the next-step and registration-info callback. onCreateView wires the age field and Next button
 * and fills their texts from app's language strings, and onResume focuses the field and asks for
 * the keyboard. Both the Next button and the keyboard's Next action run next(), which checks the
 * age and, only when it passes, hands the text on and advances.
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

public class AccountSetupAgeFragment extends ListenFragment {
	private OnRegisterInfoUpdateListener registerInfoCallback;
	private OnNextListener nextCallback; 
	
	private EditText edtAge;
	
    @Override
    public View onCreateView(LayoutInflater inflater, 
    		ViewGroup container, Bundle savedInstanceState) {
    	
        rootView = (ViewGroup)inflater.inflate(R.layout.account_setup_age, container, false);
        
        // When app is null the layout comes back with no listeners or texts and edtAge stays
        // unset; onResume checks the same condition before using it.
        if(app == null) return rootView;
                
        edtAge = (EditText) rootView.findViewById(R.id.edtAge);
        edtAge.setOnEditorActionListener(actionListener);
        edtAge.requestFocus();
        
        Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(onNextButtonListener);
        
        TextView txtAccountSetupAgeInfo = (TextView) rootView.findViewById(R.id.txtAccountSetupAgeInfo);
        txtAccountSetupAgeInfo.setText(app.getLanguageString("account_setup_age_info"));
        
        edtAge.setHint(app.getLanguageString("account_setup_age_hint"));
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
        
        // If the activity does not implement an interface, its cast throws and the exception is
        // swallowed, so the callback being assigned and any after it stay null.
        try {
        	nextCallback = (OnNextListener)parentActivity;
        	registerInfoCallback = (OnRegisterInfoUpdateListener) parentActivity;
        } catch(Exception ex) {
        	
        }
    }
        
    @Override
    public void onResume() {
    	super.onResume();
    	if(app == null) return;
    	edtAge.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
        	      Context.INPUT_METHOD_SERVICE);
        	imm.showSoftInput(edtAge, InputMethodManager.SHOW_IMPLICIT);
    }
    
    private OnClickListener onNextButtonListener = new OnClickListener() { 
        public void onClick(View v) { 
    		next();
        } 
    }; 
    
    private EditText.OnEditorActionListener actionListener = new EditText.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Only IME_ACTION_NEXT is consumed by returning true; any other action returns
	            // false and gets the editor's default handling.
	            switch(actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					next();
					return true;
				}
			return false;
		}     
    };
    
    private void next() {
    	// Accepts ages 16 to 120 inclusive: "15" shows warning2 and "121" shows warning3. Empty or
    	// non-numeric text such as "abc" makes parseInt throw and lands in the catch with
    	// warning1. That catch also answers any other exception thrown in the try.
    	try {
    		int age = Integer.parseInt(edtAge.getText().toString());
    		if(age < 16) {
    			Toast.makeText(parentActivity, app.getLanguageString("account_setup_age_warning2"), Toast.LENGTH_SHORT).show();
    			return;
    		}
    		if(age > 120) {
    			Toast.makeText(parentActivity, app.getLanguageString("account_setup_age_warning3"), Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
        	InputMethodManager imm = (InputMethodManager) 
            	      getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(edtAge.getApplicationWindowToken(), 0);
        	
	    	// The callback receives the raw field text rather than the parsed int.
	    	registerInfoCallback.onAge(edtAge.getText().toString());
			nextCallback.onNext();
    	} catch (Exception ex) {
    		// invalid input
    		Toast.makeText(parentActivity, app.getLanguageString("account_setup_age_warning1"), Toast.LENGTH_SHORT).show();
    	}
    }
    
}
