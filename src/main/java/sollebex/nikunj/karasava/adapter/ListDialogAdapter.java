/*
 * Adapts a list of strings to rows of the platform's built-in single-text layout, passing the
 * context and list straight to ArrayAdapter.
 */
package sollebex.nikunj.karasava.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import sollebex.nikunj.karasava.util.Constants;

/**
 * Rows of ListDialogFragment, one text each.
 */
public class ListDialogAdapter extends ArrayAdapter<String> implements Constants {

    public ListDialogAdapter(Context context, List<String> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
    }
}
