/*
 * Builds a two-column feature comparison table in the hosting activity. A fixed list of twelve
 * rows is inflated one by one into a LinearLayout found in the activity's view hierarchy. Each row
 * pairs a string resource with whether the feature is in the premium plan and whether it is in the
 * free plan. The inflater is created once from the activity in the constructor and reused for
 * every row.
 */
package com.zalrevo.phonenear.android.familysafety.ui2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchasesTable {

	private final Activity activity;
	private final LayoutInflater inflater;

	public InAppPurchasesTable(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * The activity's content view must already contain in_app_purchases_table_layout, because the
	 * layout is looked up there. Rows are added after whatever the layout already holds, and the
	 * layout is never cleared first.
	 */
	public void showFeatureTable() {
		List<FeatureRow> featureRows = new ArrayList<>();
		// Rows 1 to 5 are marked for both plans and rows 6 to 12 for premium only. The order of
		// these calls is the order the rows are shown.
		featureRows.add(new FeatureRow(activity.getString(R.string.in_app_purchases_table_row1), true, true));
		featureRows.add(new FeatureRow(activity.getString(R.string.in_app_purchases_table_row2), true, true));
		featureRows.add(new FeatureRow(activity.getString(R.string.in_app_purchases_table_row3), true, true));
		featureRows.add(new FeatureRow(activity.getString(R.string.in_app_purchases_table_row4), true, true));
		featureRows.add(new FeatureRow(activity.getString(R.string.in_app_purchases_table_row5), true, true));
		featureRows.add(new FeatureRow(activity.getString(R.string.in_app_purchases_table_row6), true, false));
		featureRows.add(new FeatureRow(activity.getString(R.string.in_app_purchases_table_row7), true, false));
		featureRows.add(new FeatureRow(activity.getString(R.string.in_app_purchases_table_row8), true, false));
		featureRows.add(new FeatureRow(activity.getString(R.string.in_app_purchases_table_row9), true, false));
		featureRows.add(new FeatureRow(activity.getString(R.string.in_app_purchases_table_row10), true, false));
		featureRows.add(new FeatureRow(activity.getString(R.string.in_app_purchases_table_row11), true, false));
		featureRows.add(new FeatureRow(activity.getString(R.string.in_app_purchases_table_row12), true, false));


		LinearLayout tableLayout = (LinearLayout) activity.findViewById(R.id.in_app_purchases_table_layout);
		for (FeatureRow row : featureRows) {
			// With no parent, the layout attributes on the row XML's root are not applied. addView
			// below gives the row the LinearLayout's default params instead.
			View cellLayout = inflater.inflate(R.layout.cell_table_row_feature, null, false);

			TextView infoText = (TextView) cellLayout.findViewById(R.id.cell_table_row_feature_text_view);
			infoText.setText(row.text);

			ImageView premiumImage = (ImageView) cellLayout.findViewById(R.id.cell_table_row_feature_premium_image_view);
			ImageView freeImage = (ImageView) cellLayout.findViewById(R.id.cell_table_row_feature_free_image_view);
			if (row.premiumIncluded) {
				premiumImage.setVisibility(View.VISIBLE);
			} else {
				premiumImage.setVisibility(View.INVISIBLE);
			}

			if (row.freeIncluded) {
				freeImage.setVisibility(View.VISIBLE);
			} else {
				freeImage.setVisibility(View.INVISIBLE);
			}

			tableLayout.addView(cellLayout);
		}
	}

	/**
	 * Holds one row's label and its two per-plan flags, which showFeatureTable reads directly.
	 */
	public class FeatureRow {
		public String text;
		public boolean premiumIncluded;
		public boolean freeIncluded;

		public FeatureRow(String text, boolean premiumIncluded, boolean freeIncluded) {
			this.text = text;
			this.premiumIncluded = premiumIncluded;
			this.freeIncluded = freeIncluded;
		}
	}

}
