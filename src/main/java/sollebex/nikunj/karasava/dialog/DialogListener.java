/*
 * Callback through which the dialog fragments report a result, keyed by fragment tag.
 */
package sollebex.nikunj.karasava.dialog;

import java.util.EventListener;

public interface DialogListener extends EventListener {

    void onDialogAction(String tag, Object data);
}
