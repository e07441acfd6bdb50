/*
 * Shows a dialog with red, green and blue seek bars for editing one stored colour, chosen by the
 * colorType argument. onCreateDialog reads that colour and sets each bar to its channel in steps
 * of five. It also wires listeners that redraw the palette swatch and RGB label on every change.
 * The colour is written back through ColorDataManager whenever a touch on any bar ends, not when a
 * button is pressed. The buttons only report BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener
 * given by setDialogListener and then dismiss.
 */
package sollebex.nikunj.karasava.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.entity.ColorDataManager;
import sollebex.nikunj.karasava.util.Constants;

public class EditColorsDialogFragment extends DialogFragment implements Constants {

    /**
     * Selects which stored colour is edited; read from the arguments in onCreateDialog and reused
     * by setColorData on every save.
     */
    private int mColorType;

    private DialogListener mDialogListener;

    private TextView mRgb;

    private View mPalette;

    private SeekBar mRedSeekBar;

    private SeekBar mGreenSeekBar;

    private SeekBar mBlueSeekBar;

    /**
     * Arguments go in a Bundle so the fragment framework can restore them when it recreates the
     * fragment.
     */
    public static EditColorsDialogFragment newInstance(int colorType, int icon, String title) {
        EditColorsDialogFragment fragment = new EditColorsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("colorType", colorType);
        bundle.putInt("icon", icon);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mColorType = getArguments().getInt("colorType");
        int icon = getArguments().getInt("icon");
        CharSequence title = getArguments().getString("title");

        String colorPrimaryText = ColorDataManager.getColorData(getActivity(), 5);

        View rootView = View.inflate(getActivity(), R.layout.dialog_edit_colors, null);

        // Parses the stored colour for mColorType; Color.red, green and blue then split it into 0
        // to 255 channel ints.
        int color = Color.parseColor(ColorDataManager.getColorData(getActivity(), mColorType));

        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);

        mRgb = rootView.findViewById(R.id.rgb);
        mRgb.setText(String.format(getString(R.string.rgb), r, g, b));
        mRgb.setTextColor(Color.parseColor(colorPrimaryText));

        mPalette = rootView.findViewById(R.id.palette);
        mPalette.setBackgroundColor(color);

        // Each seek bar step stands for 5 units of a colour channel
        mRedSeekBar = rootView.findViewById(R.id.red_seek_bar);
        // Integer division drops the remainder: red 203 gives step 40, which reads back as 200, so
        // once any bar is released the saved channel is rounded down. The progress is set before
        // the listener is attached, so no callback fires here while mGreenSeekBar and mBlueSeekBar
        // are still null.
        mRedSeekBar.setProgress(r / 5);
        mRedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves only when the finger lifts, so dragging updates the preview without a
                // write per step.
                setColorData();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rebuilds the colour from all three bars: steps 40, 0 and 51 give 200, 0 and 255,
                // and the string #c800ff. Programmatic changes also land here, since fromUser is
                // not checked.
                int red = progress * 5;
                int green = mGreenSeekBar.getProgress() * 5;
                int blue = mBlueSeekBar.getProgress() * 5;

                mPalette.setBackgroundColor(Color.parseColor(String.format("#%02x%02x%02x", red, green, blue)));
                mRgb.setText(String.format(getString(R.string.rgb), red, green, blue));
            }
        });

        mGreenSeekBar = rootView.findViewById(R.id.green_seek_bar);
        mGreenSeekBar.setProgress(g / 5);
        mGreenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setColorData();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int red = mRedSeekBar.getProgress() * 5;
                int green = progress * 5;
                int blue = mBlueSeekBar.getProgress() * 5;

                mPalette.setBackgroundColor(Color.parseColor(String.format("#%02x%02x%02x", red, green, blue)));
                mRgb.setText(String.format(getString(R.string.rgb), red, green, blue));
            }
        });

        mBlueSeekBar = rootView.findViewById(R.id.blue_seek_bar);
        mBlueSeekBar.setProgress(b / 5);
        mBlueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setColorData();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int red = mRedSeekBar.getProgress() * 5;
                int green = mGreenSeekBar.getProgress() * 5;
                int blue = progress * 5;

                mPalette.setBackgroundColor(Color.parseColor(String.format("#%02x%02x%02x", red, green, blue)));
                mRgb.setText(String.format(getString(R.string.rgb), red, green, blue));
            }
        });

        // Runs after all three bars are assigned, because setSeekBarColor dereferences each field.
        setSeekBarColor();

        // The bars go inside the builder's custom panel; no message is set, so create() hides the
        // message panel.
        return new CustomDialogBuilder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setCustomView(rootView)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A listener must have been set through setDialogListener before any
                        // button is pressed.
                        mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_POSITIVE);
                        dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel does not restore the earlier colour, which setColorData may
                        // already have written; it only reports BUTTON_NEGATIVE.
                        mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_NEGATIVE);
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        // The dialog's buttons exist only once it is shown, which super.onStart does; before that,
        // getButton would give null.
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

    private void setSeekBarColor() {
        // getColor returns an ARGB int. For an opaque colour, %x yields eight hex digits that
        // parseColor reads as #AARRGGBB.
        String redColor = String.format("#%1$x", getResources().getColor(R.color.tomato));
        String greenColor = String.format("#%1$x", getResources().getColor(R.color.lime_green));
        String blueColor = String.format("#%1$x", getResources().getColor(R.color.deep_sky_blue));

        // SRC_IN keeps the thumb's shape and replaces its colour with the tint.
        mRedSeekBar.getThumb().setColorFilter(Color.parseColor(redColor), PorterDuff.Mode.SRC_IN);
        mGreenSeekBar.getThumb().setColorFilter(Color.parseColor(greenColor), PorterDuff.Mode.SRC_IN);
        mBlueSeekBar.getThumb().setColorFilter(Color.parseColor(blueColor), PorterDuff.Mode.SRC_IN);
    }

    private void setColorData() {
        // Passes raw progress steps, not the channel values multiplied by 5 that the preview
        // shows.
        ColorDataManager.putColorData(getActivity(), mColorType,
                mRedSeekBar.getProgress(), mGreenSeekBar.getProgress(), mBlueSeekBar.getProgress());
    }
}
