/*
 * Wraps one piece of work given as an asyncTaskListener. onPreExecute may show a modal dialog,
 * doInBackground calls onTaskExecuting off the UI thread, and onPostExecute closes the dialog
 * before it passes the Boolean on to onTaskFinish. Like any AsyncTask, each instance runs only
 * once.
 */
package com.daltefen.gpstracker_new.netutil;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs the listener's onTaskExecuting off the UI thread and hands its result to onTaskFinish on
 * the UI thread, with a progress dialog in between when asked for.
 */
public class CommonAsyncTask extends AsyncTask<Void, Void, Boolean> {

    public interface asyncTaskListener {
        Boolean onTaskExecuting();

        void onTaskFinish(Boolean result);
    }

    private Context mContext;
    private boolean bShowProgress;
    private asyncTaskListener mListener;
    private ProgressDialog mProgressDialog;

    public CommonAsyncTask(Context context, boolean showProgress, asyncTaskListener listener) {
        mContext = context;
        bShowProgress = showProgress;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (bShowProgress) {
            // Indeterminate and not cancelable, so Back cannot close it while the work runs.
            mProgressDialog = ProgressDialog.show(mContext, "", "Please wait...", true, false);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return mListener.onTaskExecuting();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Null when no dialog was asked for.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mListener.onTaskFinish(result);
    }
}
