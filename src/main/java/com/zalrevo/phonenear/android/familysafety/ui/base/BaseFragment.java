/*
 * Base for the app's fragments that ties each one to its host activity, which must implement
 * BaseFragmentListener. Dialog, navigation and loading requests go to that activity only while the
 * fragment is attached. After onDetach clears the listener, they are silently dropped. It also
 * calls each subclass's setupToolbar once the activity is created, turns loading off on every
 * stop, and hands the fragment to LeakCanary's RefWatcher when destroyed.
 */
package com.zalrevo.phonenear.android.familysafety.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.leakcanary.RefWatcher;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.zalrevo.phonenear.android.familysafety.FamilySafetyApplication;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;

public abstract class BaseFragment extends RxFragment {

	protected BaseFragmentListener mBaseFragmentListener;

	public static interface BaseFragmentListener {
		public MaterialDialog createDialog(ErrorType errorType);

		public void navigate(BaseActivity.BackPressHandler backPressHandler);

		public void setLoading(boolean loading);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		logLifecycle(true, "onAttach");

		try {
			// Fails on attach, with a message naming the context, if the host does not implement
			// the listener.
			mBaseFragmentListener = (BaseFragmentListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement BaseFragmentListener");
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		logLifecycle(true, "onActivityCreated");
		// Runs once the activity exists, so the subclass's toolbar setup can use it; every
		// concrete subclass must supply this.
		setupToolbar();
	}

	@Override
	public void onStart() {
		super.onStart();
		logLifecycle(true, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		logLifecycle(true, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		logLifecycle(false, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		logLifecycle(false, "onStop");
		if (mBaseFragmentListener != null) {
			// Clears any loading state the fragment left on, so a stopped screen does not leave
			// the activity showing loading.
			mBaseFragmentListener.setLoading(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		logLifecycle(false, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logLifecycle(false, "onDestroy");

		RefWatcher refWatcher = FamilySafetyApplication.getRefWatcher(getActivity());
		if (refWatcher != null) {
			// Only when the application supplies a watcher; a null one skips leak tracking.
			refWatcher.watch(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		logLifecycle(false, "onDetach");
		mBaseFragmentListener = null;
	}

	/**
	 * Returns null once detached, so callers cannot count on getting a dialog.
	 */
	public MaterialDialog createDialog(ErrorType errorType) {
		return mBaseFragmentListener != null ? mBaseFragmentListener.createDialog(errorType) : null;
	}

	public void navigate(BaseActivity.BackPressHandler backPressHandler) {
		if (mBaseFragmentListener != null) {
			mBaseFragmentListener.navigate(backPressHandler);
		}
	}

	public void setLoading(boolean loading) {
		if (mBaseFragmentListener != null) {
			mBaseFragmentListener.setLoading(loading);
		}
	}

	protected void logLifecycle(boolean increment, String lifecycleMethod) {
		// No-op by default
	}

	public abstract void setupToolbar();

}
