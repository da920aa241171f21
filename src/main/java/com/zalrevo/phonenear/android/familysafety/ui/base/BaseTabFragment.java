/*
 * Tab fragment base with no toolbar of its own that loads its content each time showTab makes the
 * tab visible.
 */
package com.zalrevo.phonenear.android.familysafety.ui.base;

public abstract class BaseTabFragment extends BaseFragment {

	@Override
	public void setupToolbar() {
	}

	public void showTab() {
		logLifecycle(true, "onTabVisible");
		loadContent();
	}

	public void hideTab() {
		logLifecycle(true, "onTabHide");
	}

	public abstract void loadContent();

}
