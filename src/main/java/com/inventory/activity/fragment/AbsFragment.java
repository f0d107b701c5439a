/*
 * Gives subclasses one lazily created progress dialog tied to the host activity.
 */
package com.inventory.activity.fragment;

import android.support.v4.app.Fragment;

import com.inventory.dialog.ProgressDialog;

/**
 * Base fragment with the progress dialog its pages show while a request runs.
 */
public class AbsFragment extends Fragment {

    private ProgressDialog progressDialog = null;

    protected void showProgressDialog() {
        // Skipped when detached or when the activity is finishing, since a dialog needs a live
        // window.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Dropping the reference means the next show builds a fresh dialog.
            progressDialog = null;
        }
    }
}
