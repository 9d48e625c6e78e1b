/*
 * Collects a password during account setup and rates it as it is typed. onAttach takes the hosting
 * ListenActivity as the next-step and registration-info callback. onCreateView wires the field, a
 * show/hide button and the Next button, and applies the stored showPassword setting to the field's
 * input type. A TextWatcher scores every change with checkPasswordStrength and shows one of five
 * labels, and next() uses the same scorer to accept or reject the password before handing it on.
 * The keyboard is shown in onResume and hidden in onStop.
 */
package com.bratebex.listen.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bratebex.listen.ListenActivity;
import com.bratebex.listen.R;

public class AccountSetupPasswordFragment extends ListenFragment {
	private OnNextListener nextCallback;
	private OnRegisterInfoUpdateListener registerInfoCallback;

	private ImageButton btnCheck;
	private EditText edtPassword;
	private TextView txtPasswordStrength;
	
    @Override
    public View onCreateView(LayoutInflater inflater, 
    		ViewGroup container, Bundle savedInstanceState) {
    	
        rootView = (ViewGroup)inflater.inflate(R.layout.account_setup_password, container, false);
        
        // A null app returns the layout before any field is assigned, so btnCheck, edtPassword and
        // txtPasswordStrength stay null.
        if(app == null) return rootView;
		
		btnCheck = (ImageButton) rootView.findViewById(R.id.btnCheck);
		btnCheck.setOnClickListener(onCheckButtonListener);

		edtPassword = (EditText) rootView.findViewById(R.id.edtPassword);
		edtPassword.addTextChangedListener(passwordWatcher);
		edtPassword.setOnEditorActionListener(actionListener);
		edtPassword.requestFocus();
		
		txtPasswordStrength = (TextView) rootView.findViewById(R.id.txtPasswordStrength);

        // Writes back the value just read so the setting holds an explicit true or false; it is
        // saved only when the check button is pressed.
        if(app.settings.getBoolean("showPassword")) { 
    		app.settings.set("showPassword", true);
    		btnCheck.setImageResource(R.drawable.bauer_form_look_active);
    		// VISIBLE_PASSWORD shows the characters in plain text, while
    		// TYPE_TEXT_VARIATION_PASSWORD masks them.
    		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    	} else {
    		app.settings.set("showPassword", false);
    		btnCheck.setImageResource(R.drawable.bauer_form_look);
    		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    	}
        
		Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(onNextButtonListener);

		TextView txtAccountSetupPasswordInfo = (TextView) rootView.findViewById(R.id.txtAccountSetupPasswordInfo);
		txtAccountSetupPasswordInfo.setText(app.getLanguageString("account_setup_create_password_info").replace("#APP_NAME#", app.config.getValue("text", "appName")));
		
		edtPassword.setHint(app.getLanguageString("login_password_hint"));
		btnNext.setText(app.getLanguageString("login_next_button"));
        
        return rootView; 
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
        
    @Override
    public void onStart() {
       super.onStart();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
        // The keyboard is hidden through the field's window token when the fragment stops, pairing
        // with onResume, which shows it.
        InputMethodManager imm = (InputMethodManager) app.getSystemService(
      	      Context.INPUT_METHOD_SERVICE);
      	imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);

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
    	edtPassword.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
        	      Context.INPUT_METHOD_SERVICE);
        	imm.showSoftInput(edtPassword, InputMethodManager.SHOW_IMPLICIT);
    }
   
    private OnClickListener onCheckButtonListener = new OnClickListener() { 
        public void onClick(View v) {
        	// Flips the stored showPassword flag and updates the icon and input type to match. The
        	// flag is persisted with save() on both paths, and only the reveal path sends the
        	// analytics event.
        	if(app.settings.getBoolean("showPassword")) { 
        		app.settings.set("showPassword", false);
        		btnCheck.setImageResource(R.drawable.bauer_form_look);
        		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        	} else {
        		app.settings.set("showPassword", true);
        		btnCheck.setImageResource(R.drawable.bauer_form_look_active);
        		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        		
        		app.analytics.sendAnalyticsEvent("account", "registration", "password reveal", 0L);

        	}
        	app.settings.save();
        }
    };
    
    private OnClickListener onNextButtonListener = new OnClickListener() { 
        public void onClick(View v) { 
    		next();
        } 
    }; 
    
    private EditText.OnEditorActionListener actionListener = new EditText.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Only IME_ACTION_NEXT runs next() and is consumed; other actions return false.
	            switch(actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					next();
					return true;
				}
			return false;
		}     
    };
    
    private TextWatcher passwordWatcher = new TextWatcher() { 
        @Override 
        public void onTextChanged(CharSequence s, int start, int before, int count) { 
        	// Under 6 characters only the minimum-length hint shows, on a transparent background.
        	// From 6 up the score picks a band: up to 25 is poor/red, 26 to 50 ok/orange, 51 to 75
        	// good/yellow, and above 75 best/green. For example "abcdef1" scores 32 and shows ok.
        	if(s.length() < 6) {
    			txtPasswordStrength.setText(app.getLanguageString("account_setup_create_password_minimum"));
    			txtPasswordStrength.setBackgroundColor(getResources().getColor(R.color.transparent));
    		} else {
        		int passwordStrength = checkPasswordStrength(s.toString());
        		
        		if(passwordStrength <= 25) {
        			txtPasswordStrength.setText(app.getLanguageString("account_setup_password_strength_poor"));
        			txtPasswordStrength.setBackgroundColor(getResources().getColor(R.color.red));
        		} else if(passwordStrength <= 50) {
        			txtPasswordStrength.setText(app.getLanguageString("account_setup_password_strength_ok"));
        			txtPasswordStrength.setBackgroundColor(getResources().getColor(R.color.orange));
        		} else if(passwordStrength <= 75) {
        			txtPasswordStrength.setText(app.getLanguageString("account_setup_password_strength_good"));
        			txtPasswordStrength.setBackgroundColor(getResources().getColor(R.color.yellow));
        		} else {
        			txtPasswordStrength.setText(app.getLanguageString("account_setup_password_strength_best"));
        			txtPasswordStrength.setBackgroundColor(getResources().getColor(R.color.green));
        		}
    		}
        } 
        @Override 
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { 

        } 
        @Override 
        public void afterTextChanged(Editable s) {
        } 
    }; 
    
    // Scores the password by its length and the kinds of characters it contains
    private int checkPasswordStrength(String pwd){

	    // Shorter than 6 scores 0. Otherwise 6 or 7 characters give 10 and 8 or more give 25, and
	    // lowercase and uppercase add 10 each if present. Digits and specials each add 10 for
	    // exactly one and 25 for more. Mixing adds 2 for digits with letters, 3 more with both
	    // cases and 5 more with a special, for at most 105.
	    int iPasswordScore = 0;
	
	    int nDigits = 0;
	    int nLowerCase = 0;
	    int nUpperCase = 0;
	    int nSpecialCase = 0;
	
	    // Each character lands in the first class it matches. Defined letters without case count
	    // as special, and undefined characters count nowhere.
	    for (int i=0; i < pwd.length(); i++) {
	        if (Character.isDigit(pwd.charAt(i)))
	            nDigits++;
	        else if (Character.isLowerCase(pwd.charAt(i)))
	            nLowerCase++;
	        else if (Character.isUpperCase(pwd.charAt(i)))
	            nUpperCase++;
	        else if (Character.isDefined(pwd.charAt(i)))
	            nSpecialCase++;
	    }
	
	    if (pwd.length() >= 6) {
	    	if(pwd.length() <= 7) {
	    		iPasswordScore += 10;
	    	} else {
	    		iPasswordScore += 25;
	    	}
	        if(nLowerCase > 0)
	            iPasswordScore += 10;
	        if(nUpperCase > 0)
	            iPasswordScore += 10;     
	        if(nDigits==1)
	            iPasswordScore += 10;
	        else if(nDigits > 1) {
	            iPasswordScore += 25;
	        }
	        	
	        if(nSpecialCase==1)
	            iPasswordScore += 10;
	        else if(nSpecialCase > 1) {
	            iPasswordScore += 25;
	        }
	        	
	        // Trace for "abcdef1": 7 characters give 10, lowercase 10, one digit 10 and digit with
	        // letters 2. With no uppercase the nested bonuses are skipped, for a total of 32.
	        if(nDigits!=0&&(nLowerCase!=0||nUpperCase!=0)) {
	            iPasswordScore += 2;
	            if(nLowerCase!=0&&nUpperCase!=0) {
	                iPasswordScore += 3;
	                if(nSpecialCase!=0)
	                    iPasswordScore += 5;
	            }
	        }
	    }
	
	    return iPasswordScore ;
	}
    
    private void next() {
		// Looks the field up again in rootView; the local variable shadows the edtPassword field.
		EditText edtPassword = (EditText) rootView.findViewById(R.id.edtPassword);
		String password = edtPassword.getText().toString();

    	// Rejects fewer than 6 characters with the minimum hint, and otherwise any score of 20 or
    	// less with the strength warning. "abcdef" scores exactly 20 and is rejected, while
    	// "abcdefgh" scores 35 and passes.
    	if (!(password.length() >= 6) || checkPasswordStrength(password) <= 20) {
    		if(!(password.length() >= 6)) {
        		Toast.makeText(parentActivity, app.getLanguageString("account_setup_create_password_minimum"), Toast.LENGTH_SHORT).show();

    		} else {
        		Toast.makeText(parentActivity, app.getLanguageString("account_setup_create_password_warning"), Toast.LENGTH_SHORT).show();
    		}
        } else {
        	registerInfoCallback.onPassword(password);
			nextCallback.onNext();
        }
    }
    
}
