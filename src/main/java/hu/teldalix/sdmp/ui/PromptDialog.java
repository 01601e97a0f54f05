/*
 * Builds an OK/Cancel alert dialog around one EditText prefilled with value, and routes both
 * buttons to onClick. OK passes the entered text to the subclass's onOkClicked and dismisses only
 * if that returns true. Cancel calls onCancelClicked, which dismisses by default.
 */
package hu.teldalix.sdmp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Dialog builder asking the user for a single line of text.
 */
public abstract class PromptDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    private final EditText input;

    public PromptDialog(Context context, String caption, String msg, String value) {
        super(context);
        setTitle(caption);
        setMessage(msg);
        input = new EditText(context);
        input.setText(value);
        setView(input);
        setPositiveButton(android.R.string.ok, this);
        setNegativeButton(android.R.string.cancel, this);
    }

    public abstract boolean onOkClicked(String input);

    public  void onCancelClicked(DialogInterface dialog) {
        dialog.dismiss();
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than the positive one goes to onCancelClicked.
        if(which == AlertDialog.BUTTON_POSITIVE) {
            if(onOkClicked(input.getText().toString())) {
                dialog.dismiss();
            }
        } else {
            onCancelClicked(dialog);
        }
    }

}
