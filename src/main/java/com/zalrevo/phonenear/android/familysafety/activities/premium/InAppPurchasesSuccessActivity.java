/*
 * Confirmation screen shown to subscribers. On creation it sends a page-view analytics event,
 * shows the success layout with a back-navigating toolbar, and wires a help-center button that
 * opens HelpActivity.
 */
package com.zalrevo.phonenear.android.familysafety.activities.premium;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.HelpActivity;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

public class InAppPurchasesSuccessActivity extends BaseActivity {

  private TextView helpButton;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_in_app_purchases_success);
    AnalyticsManager.getInstance().dispatchEvent("PricePlansPremiumAlreadySubscribedView", true, true);
    initUI();
  }

  @Override
  public void setupToolbar() {
    new ToolbarBuilder(this)
        .enableBackNavigation()
        .setTitleResource(R.string.in_app_purchases_toolbar_title)
        .build();
  }

  private void initUI() {
    helpButton = (TextView) findViewById(R.id.iap_success_help_center_button);
    // This click listener is the screen's only action, and it leaves the activity running
    // underneath HelpActivity.
    helpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        openHelpCenter();
      }
    });
  }

  private void openHelpCenter() {
    startActivity(HelpActivity.createIntent(this));
  }
}
