package com.brinetec.android.plugin.http.async;

/**
 * Work that AsyncTaskUtil runs off the UI thread.
 */
public interface AsyncCallable<T> {
  T call() throws Exception;
}
