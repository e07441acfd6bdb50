/*
 * Shows a plain AlertDialog with a title, icon and message, and reports BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to DialogListener before dismissing. The type argument decides whether a
 * negative button is added. Button labels fall back to the OK and cancel strings when none are
 * given. Unlike the other dialogs here, it uses AlertDialog.Builder directly, so no stored colours
 * are applied.
 */
package sollebex.nikunj.karasava.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.util.Constants;

public class MessageDialogFragment extends DialogFragment implements Constants {

    private DialogListener mDialogListener;

    /**
     * Leaves the button titles unset, so onCreateDialog falls back to the default labels.
     */
    public static MessageDialogFragment newInstance(int type, int icon, String title, String message) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("icon", icon);
        bundle.putString("title", title);
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Null or empty titles are accepted and also fall back to the defaults.
     */
    public static MessageDialogFragment newInstance(int type, int icon, String title, String message,
                                                    String positiveTitle, String negativeTitle) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("icon", icon);
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("positiveTitle", positiveTitle);
        bundle.putString("negativeTitle", negativeTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = getArguments().getInt("type");
        int icon = getArguments().getInt("icon");
        CharSequence title = getArguments().getString("title");
        CharSequence message = getArguments().getString("message");
        // Bundle.getString returns null for a missing key, and the checks below turn that into the
        // OK or cancel string.
        String positiveTitle = getArguments().getString("positiveTitle");
        String negativeTitle = getArguments().getString("negativeTitle");

        if (positiveTitle == null || positiveTitle.isEmpty()) {
            positiveTitle = getString(R.string.ok);
        }

        if (negativeTitle == null || negativeTitle.isEmpty()) {
            negativeTitle = getString(R.string.cancel);
        }

        // Uses the same style as CustomDialogBuilder but keeps the framework's standard title and
        // message views.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).
                setTitle(title).
                setIcon(icon).
                setMessage(message).
                setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Needs a listener from setDialogListener.
                        mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_POSITIVE);
                        dismiss();
                    }
                });
        // Type 1 also offers a negative button
        if (type == 1) {
            builder.setNegativeButton(negativeTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_NEGATIVE);
                    dismiss();
                }
            });
        }
        // For any type other than 1, the dialog has only the positive button.
        return builder.create();
    }

    @Override
    public void onStart() {
        // Only calls through, so the buttons keep the style's colours.
        super.onStart();
    }

    public void setDialogListener(DialogListener listener) {
        mDialogListener = listener;
    }
}
