/*
 * Builds alert dialogs whose icon, title and message live in an inflated custom layout instead of
 * the builder's default views. The constructor inflates that layout, installs it with setView and
 * tints it from stored colour strings. The overridden setters write into those views and return
 * this type, so chains can still reach setCustomView. create() then hides the title and message
 * panels whose text is blank, so every setter must run before create() or show().
 */
package sollebex.nikunj.karasava.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.entity.ColorDataManager;
import sollebex.nikunj.karasava.util.Constants;

class CustomDialogBuilder extends AlertDialog.Builder implements Constants {

    private View mDialogView;

    private ImageView mIcon;

    private TextView mMessage;

    private TextView mTitle;

    CustomDialogBuilder(Context context) {
        super(context, R.style.MyAlertDialogStyle);
        mDialogView = View.inflate(context, R.layout.dialog_custom, null);
        mIcon = mDialogView.findViewById(R.id.icon);
        mMessage = mDialogView.findViewById(R.id.message);
        mTitle = mDialogView.findViewById(R.id.title);

        setView(mDialogView);

        View divider = mDialogView.findViewById(R.id.title_divider);

        // Each stored colour string goes to Color.parseColor, which throws
        // IllegalArgumentException unless it is in a form such as #rrggbb.
        String colorAccent = ColorDataManager.getColorData(context, 4);

        mDialogView.setBackgroundColor(Color.parseColor("#ffffff"));
        mIcon.setColorFilter(Color.parseColor(colorAccent));
        mTitle.setTextColor(Color.parseColor(colorAccent));
        mMessage.setTextColor(Color.parseColor(colorAccent));
        divider.setBackgroundColor(Color.parseColor(colorAccent));
    }

    @Override
    public CustomDialogBuilder setIcon(int iconId) {
        mIcon.setImageResource(iconId);
        return this;
    }

    @Override
    public CustomDialogBuilder setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
        return this;
    }

    /**
     * Only the CharSequence overload is redirected; setTitle(int) still reaches
     * AlertDialog.Builder's own title, which leaves the custom title blank so create() hides it.
     */
    @Override
    public CustomDialogBuilder setTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    @Override
    public CustomDialogBuilder setMessage(int text) {
        mMessage.setText(text);
        return this;
    }

    @Override
    public CustomDialogBuilder setMessage(CharSequence text) {
        mMessage.setText(text);
        return this;
    }

    @Override
    public AlertDialog create() {
        // Text that trims to nothing, such as spaces alone, counts as absent, and its whole panel
        // is collapsed with GONE.
        if (mTitle.getText().toString().trim().isEmpty()) {
            mDialogView.findViewById(R.id.top_panel).setVisibility(View.GONE);
        }
        if (mMessage.getText().toString().trim().isEmpty()) {
            mDialogView.findViewById(R.id.message_panel).setVisibility(View.GONE);
        }
        return super.create();
    }

    @Override
    public AlertDialog show() {
        return super.show();
    }

    /**
     * Adds the view into custom_panel. Each call appends another child, and a view that already
     * has a parent makes addView throw IllegalStateException.
     */
    CustomDialogBuilder setCustomView(View customView) {
        FrameLayout frameLayout = mDialogView.findViewById(R.id.custom_panel);
        frameLayout.addView(customView);
        return this;
    }
}
