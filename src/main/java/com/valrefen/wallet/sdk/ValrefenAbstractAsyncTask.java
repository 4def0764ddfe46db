/*
 * Runs one API call off the main thread for a wallet activity, with a loading message shown before
 * the call and dismissed after it. onPreExecute shows the message or cancels the task if the
 * activity is no longer valid. doInBackground passes the argument to the subclass's get and logs
 * any exception instead of rethrowing it. onPostExecute dismisses the dialog, then hands the
 * result to updateUI. The activity is held weakly and read again at each use.
 */
package com.valrefen.wallet.sdk;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.Locale;

abstract class ValrefenAbstractAsyncTask<TReq, TRes> extends AsyncTask<TReq, Void, TRes> {

    final WeakReference<ValrefenWalletActivity> activityRef;
    final Api api;
    final String message;
    final RefreshSessionHandler refreshSessionHandler;

    public ValrefenAbstractAsyncTask(ValrefenWalletActivity callerActivity, Api api,
                                       RefreshSessionHandler refreshSessionHandler, int messageId) {
        this.activityRef = new WeakReference<>(callerActivity);
        this.api = api;
        this.refreshSessionHandler = refreshSessionHandler;
        // The text is resolved once, while the caller is still strongly referenced, so the
        // constructor needs a live activity.
        this.message = callerActivity.getResources().getString(messageId);
    }

    public void dismissDialog() {
        ValrefenWalletActivity activity = activityRef.get();
        if (activity != null) {
            activity.dismissLoading();
        }
    }

    protected void onPreExecute() {
        ValrefenWalletActivity activity = activityRef.get();
        if (Util.isActivityValid(activity)) {
            activity.showLoading(message);
        } else {
            // After cancel, doInBackground skips get, and AsyncTask runs onCancelled instead of
            // onPostExecute, so updateUI is not called.
            cancel(true);
        }
    }

    protected TRes doInBackground(TReq... values) {
        if (isCancelled())
            return null;

        try {
            // Only a single argument is passed on, so zero or several arguments give get a null
            // value.
            return get(values.length == 1 ? values[0] : null);
        } catch (Exception e) {
            ValrefenWalletActivity activity = activityRef.get();
            if (activity != null) {
                activity.log(ValrefenLogLevel.ERROR,
                        activity.getResources().getString(R.string.fpwallet_failed_to_hit_api_error),
                        e);
            }
        }
        // Null comes back both on failure and on cancellation, so updateUI must accept null.
        return null;
    }

    protected abstract TRes get(TReq value) throws Exception;

    protected void onPostExecute(TRes result) {
        dismissDialog();
        updateUI(result);
    }

    protected abstract void updateUI(TRes result);

    /**
     * Does nothing when the response is null or the activity has been collected.
     */
    void logErrorResponse(ApiErrorResponse apiErrorResponse) {
        ValrefenWalletActivity activity = activityRef.get();
        if (apiErrorResponse != null && activity != null) {
            activity.log(ValrefenLogLevel.ERROR, String.format(Locale.getDefault(),
                    "Received error code: %d. Error message: %s",
                    apiErrorResponse.code, apiErrorResponse.message), null);
        }
    }

}
