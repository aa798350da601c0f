/*
 * Runs a callable on a background AsyncTask and delivers its result or failure on the UI thread,
 * optionally behind a progress dialog. The dialog is shown before the work starts and dismissed
 * afterwards. When the dialog is cancelable, cancelling it cancels the task and reports an error.
 * An exception thrown by the callable is kept and passed to the exception callback instead of the
 * result.
 */
package com.brinetec.android.plugin.http.async;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

public class AsyncTaskUtil {
  public static <T> void doAsync(final AsyncCallable<T> pCallable, final AsyncCallback<T> pCallback, final AsyncCallback<Exception> pExceptionCallback, final boolean pCancelable, final Dialog dialog) {
    new AsyncTask<Void, Void, T>() {
      // Written on the background thread and read in onPostExecute. AsyncTask runs those two steps
      // in order.
      private Exception mException = null;

      public void onPreExecute() {
        if (dialog != null) {
	        dialog.show();
        }

        // Cancelling the dialog cancels the task, so pCallback is not called, and reports an
        // exception to pExceptionCallback when there is one.
        if ((pCancelable) && (dialog != null)) {
          dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface pDialogInterface) {
              cancel(true);
              if (pExceptionCallback != null) {
                pExceptionCallback.onCallback(new Exception("cancel http request"));
              }
              pDialogInterface.dismiss();
            }
          });
        }
        super.onPreExecute();
      }

      // Returns null on failure. mException is what tells a failure apart from a genuine null
      // result.
      public T doInBackground(Void[] params) {
        T result = null;
        try {
          result = pCallable.call();
        } catch (Exception e) {
          mException = e;
        }
        return result;
      }

      public void onPostExecute(T result) {
    	  try {
    		  if(dialog != null){
    			  dialog.dismiss();
    		  }
    	  } catch (Exception e) {
    		  Log.e("Error", e.toString());
    	  }
    	  
        if (isCancelled()) {
          mException = new Exception("cancel http request");
        }

        if (mException == null) {
          pCallback.onCallback(result);
        } else {
          // With no exception callback, the error is only logged and pCallback is not called.
          if (pExceptionCallback == null) {
        	  if (mException != null){
        		  Log.e("Error", mException.toString());
        	  }
          } else {
        	  Log.e("Error", mException.toString());
        	  pExceptionCallback.onCallback(mException);
          }
        }

        super.onPostExecute(result);
      }
    }
    .execute(new Void[0]);
  }
}
