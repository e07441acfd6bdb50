/*
 * Shows a dialog with a message line and a text field pre-filled from the text argument, and
 * reports the trimmed entry through DialogListener when OK is pressed. The message goes into the
 * layout's own TextView rather than through the builder, so CustomDialogBuilder hides its empty
 * message panel. The built AlertDialog is kept in mAlertDialog so the field's focus listener can
 * force the keyboard open.
 */
package sollebex.nikunj.karasava.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.entity.ColorDataManager;
import sollebex.nikunj.karasava.util.Constants;

public class EditTextDialogFragment extends DialogFragment implements Constants {

    /**
     * Assigned at the end of onCreateDialog; the focus listener reads it only later, once the
     * dialog is shown and the field gains focus.
     */
    private AlertDialog mAlertDialog;

    private DialogListener mDialogListener;

    public static EditTextDialogFragment newInstance(int icon, String title, String message, String text) {
        EditTextDialogFragment fragment = new EditTextDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("icon", icon);
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("text", text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int icon = getArguments().getInt("icon");
        CharSequence title = getArguments().getString("title");
        final String message = getArguments().getString("message");
        String text = getArguments().getString("text");
        String positiveTitle = getString(R.string.ok);
        String negativeTitle = getString(R.string.cancel);

        // A missing text argument is replaced so the field starts empty.
        if (text == null || text.isEmpty()) {
            text = "";
        }

        String colorPrimaryText = ColorDataManager.getColorData(getActivity(), 5);
        String colorSecondaryText = ColorDataManager.getColorData(getActivity(), 6);

        View rootView = View.inflate(getActivity(), R.layout.dialog_edit_text, null);

        final TextView messageTv = rootView.findViewById(R.id.message);
        messageTv.setText(message);
        messageTv.setTextColor(Color.parseColor(colorSecondaryText));

        final EditText editText = rootView.findViewById(R.id.edit_text);
        editText.setTextColor(Color.parseColor(colorPrimaryText));
        editText.setText(text);
        // Places the cursor after the pre-filled text.
        editText.setSelection(editText.length());

        // The cast is needed because the button setters return AlertDialog.Builder, though the
        // object is still this CustomDialogBuilder. Cancel gets a null listener, so the dialog
        // just closes and DialogListener is not called.
        CustomDialogBuilder customDialogBuilder = (CustomDialogBuilder) new CustomDialogBuilder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setCustomView(rootView)
                .setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the entry trimmed, so surrounding spaces never reach the listener.
                        mDialogListener.onDialogAction(getTag(), editText.getText().toString().trim());
                        dismiss();
                    }
                })
                .setNegativeButton(negativeTitle, null);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // getWindow can return null, hence the check; whenever the field gains focus, the
                // keyboard is forced visible.
                if (hasFocus && mAlertDialog.getWindow() != null) {
                    mAlertDialog.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        mAlertDialog = customDialogBuilder.create();
        return mAlertDialog;
    }

    @Override
    public void onStart() {
        // Buttons are styled only after super.onStart, which shows the dialog and creates them.
        super.onStart();

        String colorPrimaryText = ColorDataManager.getColorData(getActivity(), 5);
        String colorBackground = ColorDataManager.getColorData(getActivity(), 7);

        Button positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);

        positiveButton.setBackgroundColor(Color.parseColor(colorBackground));
        negativeButton.setBackgroundColor(Color.parseColor(colorBackground));

        positiveButton.setTextColor(Color.parseColor(colorPrimaryText));
        negativeButton.setTextColor(Color.parseColor(colorPrimaryText));
    }

    public void setDialogListener(DialogListener listener) {
        mDialogListener = listener;
    }
}
