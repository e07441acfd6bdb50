/*
 * Shows a list of strings in a custom dialog, reports the tapped row's position through
 * DialogListener, then dismisses. The single button, labelled with the cancel string, has no
 * listener and only closes the dialog, with no callback.
 */
package sollebex.nikunj.karasava.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.adapter.ListDialogAdapter;
import sollebex.nikunj.karasava.util.Constants;

public class ListDialogFragment extends DialogFragment implements Constants {

    private DialogListener mDialogListener;

    public static ListDialogFragment newInstance(int icon, String title, List<String> list) {
        ListDialogFragment fragment = new ListDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("icon", icon);
        bundle.putString("title", title);
        // Copied into an ArrayList because putStringArrayList takes that type; a null list throws
        // NullPointerException here.
        bundle.putStringArrayList("list", new ArrayList<>(list));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int icon = getArguments().getInt("icon");
        CharSequence title = getArguments().getString("title");
        String positiveTitle = getString(R.string.cancel);

        View rootView = View.inflate(getActivity(), R.layout.dialog_list, null);

        ListView listView = rootView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is boxed to an Integer as the data: tapping the third row sends 2.
                mDialogListener.onDialogAction(getTag(), position);
                dismiss();
            }
        });
        listView.setAdapter(new ListDialogAdapter(getActivity(), getArguments().getStringArrayList("list")));

        // No message is set, so CustomDialogBuilder.create() hides the message panel.
        return new CustomDialogBuilder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setCustomView(rootView)
                .setPositiveButton(positiveTitle, null)
                .create();
    }

    @Override
    public void onStart() {
        // Leaves the button with the theme's styling; no stored colours are applied.
        super.onStart();
    }

    public void setDialogListener(DialogListener listener) {
        mDialogListener = listener;
    }
}
