/*
 * Shows a fixed request dialog whose icon, title, message and extra layout all come from
 * resources, so it takes no arguments. Its one button reports to DialogListener and dismisses.
 * onStart tints that button with stored colours once the dialog is shown.
 */
package sollebex.nikunj.karasava.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.entity.ColorDataManager;
import sollebex.nikunj.karasava.util.Constants;

public class PlusOneDialogFragment extends DialogFragment implements Constants {

    private DialogListener mDialogListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setTitle and setMessage receive strings, so they hit the CharSequence overrides and fill
        // the custom title and message views.
        return new CustomDialogBuilder(getActivity())
                .setIcon(R.drawable.ic_settings_write_review)
                .setTitle(getString(R.string.plus_one_request))
                .setMessage(getString(R.string.plus_one_request_message))
                .setCustomView(View.inflate(getActivity(), R.layout.dialog_plus_one, null))
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The single button is labelled cancel yet reports BUTTON_POSITIVE.
                        mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_POSITIVE);
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        String colorPrimaryText = ColorDataManager.getColorData(getActivity(), 5);
        String colorBackground = ColorDataManager.getColorData(getActivity(), 7);

        // Only the positive button is fetched, as no negative one was added; it exists once
        // super.onStart has shown the dialog.
        Button positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);

        positiveButton.setBackgroundColor(Color.parseColor(colorBackground));
        positiveButton.setTextColor(Color.parseColor(colorPrimaryText));
    }

    public void setDialogListener(DialogListener listener) {
        mDialogListener = listener;
    }
}
