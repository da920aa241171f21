/*
 * Models an installed application as a DBFlow row whose identity is its package name: equality and
 * hashing both use packageName alone. The adapter's statements do not write category or
 * packageItemInfo. getIcon needs packageItemInfo to be set.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class App extends BaseModel {

	public String packageName;

	public String name;

	public int versionCode;

	public String versionName;

	public String category;
	public PackageItemInfo packageItemInfo;

	public enum Category {
		SYSTEM_APP("SYSTEM_APP"), DIALER("DIALER"), LAUNCHER("LAUNCHER");

		private final String category;

		Category(final String text) {
			category = text;
		}

		@Override
		public String toString() {
			return category;
		}
	}

	@Override
	public boolean equals(Object object) {
		boolean sameSame = false;

		// Two Apps with null package names are equal only if they are the same object.
		if (object != null && object == this) {
			sameSame = true;
		} else if (object instanceof App) {
			App anotherApp = (App) object;
			sameSame = packageName != null && packageName.equals(anotherApp.packageName);
		}

		return sameSame;
	}

	@Override
	public int hashCode() {
		// Falls back to the identity hash when packageName is null, in line with equals.
		return packageName != null ? packageName.hashCode() : super.hashCode();
	}

	public Drawable getIcon(PackageManager packageManager) {
		return packageItemInfo.loadIcon(packageManager);
	}
}
