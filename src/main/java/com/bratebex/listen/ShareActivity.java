package com.bratebex.listen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares a box set or an episode: a chooser of the apps that send text, with the subject and the
 * message (which carries the smart link), then closes.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, extras.getString("subject"));
        send.putExtra(Intent.EXTRA_TEXT, extras.getString("message"));
        startActivity(Intent.createChooser(send, extras.getString("subject")));
        finish();
    }
}
