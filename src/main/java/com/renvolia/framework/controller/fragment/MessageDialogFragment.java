/*
 * Builds an alert dialog from a title, a message, a theme and a Cancel flag, which init must set
 * before the fragment is shown. The four values are written in onSaveInstanceState and read back
 * in onCreate, so a dialog that the framework rebuilds after a configuration change keeps its
 * texts. Button presses go to the host activity when it implements MessageDialogListener.
 */
package com.renvolia.framework.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A title and a message with an OK button and, when asked for, a Cancel button. The host activity
 * hears which was pressed through MessageDialogListener.
 */
public class MessageDialogFragment extends DialogFragment {

    public interface MessageDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    private String title;
    private String message;
    private boolean showCancel;
    private int theme;
    private MessageDialogListener listener;

    public void init(String title, String message, boolean showCancel, int theme) {
        this.title = title;
        this.message = message;
        this.showCancel = showCancel;
        this.theme = theme;
    }

    /**
     * The texts outlive a recreation of the host, as the dialog does.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the framework recreates is built without init, so the saved state is
        // then the only source of its values; on first creation the init values stand.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            showCancel = savedInstanceState.getBoolean("showCancel");
            theme = savedInstanceState.getInt("theme");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putBoolean("showCancel", showCancel);
        outState.putInt("theme", theme);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the listener still gets a working dialog, but its buttons then only
        // dismiss it.
        if (activity instanceof MessageDialogListener) {
            listener = (MessageDialogListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Here theme is the style resource given to init, such as the device-default alert style
        // that FrameworkActivity passes.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog dismisses itself after either button, so the listener decides only
                // what happens next.
                if (listener != null) {
                    listener.onDialogPositiveClick(MessageDialogFragment.this);
                }
            }
        });
        // Without showCancel, OK is the only button.
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onDialogNegativeClick(MessageDialogFragment.this);
                    }
                }
            });
        }
        return builder.create();
    }
}
