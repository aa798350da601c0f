package com.brinetec.android.plugin.http.async;

/**
 * Receives a result (or an exception) from AsyncTaskUtil on the UI thread.
 */
public interface AsyncCallback<T> {
  void onCallback(T pResult);
}
