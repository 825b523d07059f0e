/*
 * Headless fragment, kept across configuration changes, that owns a CacheResultReceiver and turns
 * its numeric result codes into ResultCallback calls. Callers get it by tag with getOrCreate, hand
 * the receiver to whatever produces results, and set a callback. The callback may be swapped or
 * left null, and results that arrive while it is null are dropped.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.os.Handler;

import me.welretor.cache.task.CacheResultReceiver;
import me.welretor.util.Logger;

/**
 * Retained fragment that holds a cache result receiver and forwards its results
 */
public class CacheRetainFragment extends androidx.fragment.app.Fragment implements CacheResultReceiver.ResultCallback {
	private CacheResultReceiver cache = new CacheResultReceiver(new Handler());
	private ResultCallback callback;

	public CacheRetainFragment() {
		super();
		// The receiver reports to this fragment, which forwards each result to whichever callback
		// is current.
		cache.setCallback(this);
	}

	public static CacheRetainFragment getOrCreate(final String tag, final androidx.fragment.app.FragmentManager fm) {
		CacheRetainFragment f = (CacheRetainFragment) fm.findFragmentByTag(tag);
		if (f == null) {
			f = new CacheRetainFragment();
			// commit runs later, so findFragmentByTag may not see this fragment until the
			// transaction has executed.
			fm.beginTransaction().add(f, tag).commit();
		}
		return f;
	}

	public CacheResultReceiver getCache() {
		return cache;
	}

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Retaining the instance keeps the receiver and its pending results alive when the
			// activity is recreated.
			setRetainInstance(true);
		} catch (Exception e) {
			Logger.logException(getClass().getSimpleName(), "cannot setretaininstance as true", e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cache != null) {
			cache.clearCallback();
			// After destroy, getCache returns null; callers must not assume a receiver exists.
			cache = null;
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Code 1 calls onComplete, 2 calls onError and 3 calls onUpdate, each with the result
		// bundle where one is taken; any other code is ignored.
		if (resultCode == 1) {
			if (callback != null) {
				callback.onComplete();
			}
		} else if (resultCode == 2) {
			if (callback != null) {
				callback.onError(resultData);
			}
		} else if (resultCode == 3) {
			if (callback != null) {
				callback.onUpdate(resultData);
			}
		}
	}

	public interface ResultCallback {

		public void onComplete();

		public void onUpdate(Bundle data);

		public void onError(Bundle data);
	}
}
