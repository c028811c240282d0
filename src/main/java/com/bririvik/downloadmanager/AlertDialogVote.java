/*
 * Builds a rating prompt as a dialog fragment. Tapping the rate row or the rate button opens the
 * rating flow through AppRater, stores in VoteStore that the user voted and dismisses the dialog.
 * The later button only dismisses, so the stored flag is unchanged and the prompt can appear
 * again.
 */
package com.bririvik.downloadmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.infinity.dmshort.R;

public class AlertDialogVote extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The content view is passed only so the inflated root gets layout params; attachToRoot is
        // false because the builder attaches the view itself.
        ViewGroup parent = getActivity().findViewById(android.R.id.content);
        final View dialogView= getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_vote, parent, false);

        final VoteStore voteStore = new VoteStore(getActivity());
        setCancelable(true);


        LinearLayout llRate= dialogView.findViewById(com.evrarel.ads.R.id.llRate);
        llRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRater.rateApp(getActivity());
                // Storing true makes the vote check in MainActivity's showVoteDialog return early
                // on every later attempt.
                voteStore.saveVote(true);
                getDialog().dismiss();
            }
        });

        Button btnRate = dialogView.findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRater.rateApp(getActivity());
                voteStore.saveVote(true);
                getDialog().dismiss();
            }
        });

        Button btnLater = dialogView.findViewById(R.id.btnLater);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored here, so isUserVote stays false.
                getDialog().dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        // Only created here: the fragment shows and dismisses it with its own lifecycle.
        return builder.create();
    }


}
