/*
 * Walks the user through four registration steps, each shown as a fragment in the same container.
 * The fragments report their values through the OnRegisterInfoUpdateListener callbacks and advance
 * through onNext. The Up button and the back key both step backwards through back(). After the age
 * step, onNext passes the collected values and the incoming email to the terms screen.
 */
package com.bratebex.listen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.bratebex.listen.fragment.AccountSetupAgeFragment;
import com.bratebex.listen.fragment.AccountSetupGenderFragment;
import com.bratebex.listen.fragment.AccountSetupNameFragment;
import com.bratebex.listen.fragment.AccountSetupPasswordFragment;
import com.bratebex.listen.fragment.ListenFragment;

/**
 * Registration, one step at a time: name, password, gender, age. Each step hands its value over
 * and asks for the next; after the last one the terms screen opens with all of them and the email
 * this screen was opened with. Back returns to the step before.
 */
public class AccountSetupActivity extends ListenActivity implements ListenFragment.OnNextListener, ListenFragment.OnRegisterInfoUpdateListener {

    private String name;
    private String password;
    private String gender;
    private String age;
    /**
     * The step index runs from 0 (name) to 3 (age), and showStep picks the fragment from it. Any
     * value of 3 or more shows the age step.
     */
    private int step = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        showActionBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setup);
        // Without an initialised framework the screen keeps its bare layout and no step is shown.
        if (app == null || !app.frameworkInitialised) {
            return;
        }
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
        showStep();
    }

    @Override
    public void onActionBarInit() {
        if (actionBar != null && listenApp != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
        }
    }

    private void showStep() {
        Fragment fragment;
        if (step == 0) {
            fragment = new AccountSetupNameFragment();
        } else if (step == 1) {
            fragment = new AccountSetupPasswordFragment();
        } else if (step == 2) {
            fragment = new AccountSetupGenderFragment();
        } else {
            fragment = new AccountSetupAgeFragment();
        }
        // The replace runs synchronously and is allowed after the state has been saved, so a step
        // change never throws once the activity is stopping.
        getSupportFragmentManager().beginTransaction().replace(R.id.lytFragment, fragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onNext() {
        // Steps 0 to 2 advance. At step 3 the terms screen opens while step stays 3, so coming
        // back from the terms screen shows the age step again.
        if (step < 3) {
            step++;
            showStep();
        } else {
            Intent terms = new Intent(thisActivity, AccountSetupTermsActivity.class);
            terms.putExtra("email", getIntent().getStringExtra("email"));
            terms.putExtra("name", name);
            terms.putExtra("password", password);
            terms.putExtra("gender", gender);
            terms.putExtra("age", age);
            startActivity(terms);
        }
    }

    private void back() {
        if (step > 0) {
            step--;
            showStep();
        } else {
            // Back from the first step closes the registration screen.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
        }
        // Every menu item counts as handled, not only Up.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back one page instead of leaving the screen, and it is consumed so
        // the default finish does not happen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onName(String name) {
        // The collected values stay in fields across step changes, so going back and forward keeps
        // what was entered until a fragment reports a new value.
        this.name = name;
    }

    @Override
    public void onPassword(String password) {
        this.password = password;
    }

    @Override
    public void onGender(String gender) {
        this.gender = gender;
    }

    @Override
    public void onAge(String age) {
        this.age = age;
    }
}
