/*
 * Collects the user's gender during account setup. onAttach takes the hosting ListenActivity as
 * both the next-step and registration-info callback. onCreateView fills the prompt, both radio
 * labels and the Next button from app's language strings. The Next handler checks that a choice
 * was made before passing it on and advancing.
 */
package com.bratebex.listen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bratebex.listen.ListenActivity;
import com.bratebex.listen.R;

public class AccountSetupGenderFragment extends ListenFragment {
	private OnNextListener nextCallback;
	private OnRegisterInfoUpdateListener registerInfoCallback;
	
    @Override
    public View onCreateView(LayoutInflater inflater, 
    		ViewGroup container, Bundle savedInstanceState) {
    	
        rootView = (ViewGroup)inflater.inflate(R.layout.account_setup_gender, container, false);
        
        // With a null app the inflated layout is returned as is, so no click listener or label is
        // set.
        if(app == null) return rootView;
		
		Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(onNextButtonListener);
		
		TextView txtAccountSetupGenderInfo = (TextView) rootView.findViewById(R.id.txtAccountSetupGenderInfo);
		txtAccountSetupGenderInfo.setText(app.getLanguageString("account_setup_gender_info"));
		
		((RadioButton) rootView.findViewById(R.id.radMale)).setText(app.getLanguageString("account_setup_gender_male")); 
		((RadioButton) rootView.findViewById(R.id.radFemale)).setText(app.getLanguageString("account_setup_gender_female"));
		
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
    
    private OnClickListener onNextButtonListener = new OnClickListener() { 
        public void onClick(View v) { 
        	
    		// The radio group is looked up through the activity's view hierarchy.
    		// getCheckedRadioButtonId returns -1 when nothing is checked, which shows a warning
    		// and stays on this step.
    		RadioGroup radGender = (RadioGroup) parentActivity.findViewById(R.id.radGender);
    		if(radGender.getCheckedRadioButtonId() == -1) {
    			Toast.makeText(parentActivity, app.getLanguageString("account_setup_gender_warning"), Toast.LENGTH_SHORT).show();
    		} else {
    			// Any checked id other than radMale maps to "f", so the value passed on is always
    			// one of the two letters.
    			String value = radGender.getCheckedRadioButtonId() == R.id.radMale ? "m" : "f";
    			registerInfoCallback.onGender(value);
    			nextCallback.onNext();
    		}
        } 
    }; 
    
}
