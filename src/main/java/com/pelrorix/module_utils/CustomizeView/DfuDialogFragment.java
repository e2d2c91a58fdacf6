/*
 * Dialog fragment showing a title, a message and a progress bar while keeping the screen on.
 * newInstance stores title and message in the argument bundle, and onCreateView reads them back
 * and starts the bar indeterminate. setProgress later switches it to determinate values.
 * progressBar is null until onCreateView runs, so setProgress and getProgressBar need the view
 * created first.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

public class DfuDialogFragment extends DialogFragment {

    private TextView mTitle;
    private TextView mMsg;
    private ProgressBar progressBar;

    public static DfuDialogFragment newInstance(String title, String message) {
        DfuDialogFragment frag = new DfuDialogFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreateView.
        args.putString("dialog_title", title);
        args.putString("dialog_message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before the fragment's view is put into the dialog, as requestWindowFeature
        // requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Keeps the screen on while this dialog's window is showing.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // attachToRoot is false because DialogFragment places the view into the dialog itself.
        View view = inflater.inflate(R.layout.dfu_dialog_fragment, container, false);
        mTitle = view.findViewById(R.id.dialog_title);
        mMsg = view.findViewById(R.id.dialog_msg);
        progressBar = view.findViewById(R.id.progressbar_dfu);

        // Null unless the fragment was built with newInstance, so other construction makes the
        // reads below throw.
        Bundle mArgs = getArguments();
        String msg = mArgs.getString("dialog_message");
        mMsg.setText(msg);
        String title = mArgs.getString("dialog_title");
        mTitle.setText(title);
        progressBar.setIndeterminate(true);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Logs under the tag EditDialogFragment before normal dismissal.
        showInfo("onDismiss() is called");
        super.onDismiss(dialog);
    }

    private void showInfo(String msg) {
        Log.d("EditDialogFragment", msg);
    }

    public void setProgress (int value){
        // Leaves indeterminate mode so the given value is drawn; call on the UI thread.
        progressBar.setIndeterminate(false);
        progressBar.setProgress(value);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
