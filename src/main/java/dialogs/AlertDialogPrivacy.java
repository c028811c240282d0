/*
 * Builds the privacy notice as an alert dialog. Its OK button only dismisses it, and its withdraw
 * button stores consent as false in InstallParams; nothing here sets consent back to true.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evrarel.ads.R;

import storage.InstallParams;

/**
 * The data-collection notice; the user may withdraw consent from it.
 */
public class AlertDialogPrivacy extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setPositiveButton(R.string.privacy_ok, null)
                .setNegativeButton(R.string.privacy_withdraw, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // From now on the country is no longer looked up.
                        new InstallParams(getActivity()).setGrantedCollectData(false);
                    }
                })
                .create();
    }
}
