/*
 * Intro screen for the SafeZone step of first run. It logs its view and sets the well-done dialog
 * flag. Continue opens FirstRunCreateAreaActivity on top of it. A confirmed toolbar skip instead
 * goes to MainActivity and finishes this screen.
 */
package com.zalrevo.phonenear.android.familysafety.activities.firstrun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

/**
 * This Activity presents information to the user about how to create a new SafeZone.
 * The user has an option to skip this process.
 */
public
class FirstRunCreateAreaInfoActivity extends BaseActivity {

    @Override
    public
    void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_run_create_area_info);

        AnalyticsManager.getInstance().dispatchEvent("FirstRunCreateAreaIntroView", true, true);

        // Stores the flag for a well-done dialog each time this screen is created;
        // FirstRunInviteInfoActivity sets the same flag.
        LocationPreferences.setShowWellDoneDialog(true);

        Button continueButton = (Button) findViewById(R.id.create_areas_continue_button);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View view) {
                AnalyticsManager.getInstance().dispatchEvent("FirstRunCreateAreaIntroContinue", false, true);
                goToCreateArea();
            }
        });
    }

    @Override
    public
    void setupToolbar() {
        // Unlike the invite screens, this one enables back navigation; only menu_skip is handled,
        // and other items return false.
        new ToolbarBuilder(this)
          .enableBackNavigation()
          .setTitleResource(R.string.first_run_create_area_info_title)
          .setMenuResource(R.menu.menu_skip)
          .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
              @Override
              public
              boolean onMenuItemClick(MenuItem item) {
                  boolean handled = false;
                  if (item.getItemId() == R.id.menu_skip) {
                      showSkipPopup();
                      handled = true;
                  }
                  return handled;
              }
          }).build();
    }

    /**
     * Shows a popup letting the user skip the creation of a new SafeZone.
     */
    protected
    void showSkipPopup() {

        // Yes logs the skip and leaves for MainActivity; No does nothing beyond the super call, so
        // the user stays here.
        new MaterialDialog.Builder(this)
          .title(R.string.first_run_create_area_skip_popup_title)
          .content(R.string.first_run_create_area_skip_popup_content)
          .positiveText(R.string.yes)
          .negativeText(R.string.no)
          .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public
              void onPositive(MaterialDialog dialog) {
                  super.onPositive(dialog);
                  AnalyticsManager.getInstance().dispatchEvent("FirstRunCreateAreaIntroSkip", false, true);
                  goToMain();
              }

              @Override
              public
              void onNegative(MaterialDialog dialog) {
                  super.onNegative(dialog);
              }
          }).show();
    }

    /**
     * After navigateToClearTop opens MainActivity, finish removes this intro so it is not left
     * behind the main screen.
     */
    private
    void goToMain() {
        navigateToClearTop(MainActivity.class);
        finish();
    }

    /**
     * This screen is not finished, so pressing back on FirstRunCreateAreaActivity returns here.
     */
    private
    void goToCreateArea() {
        Intent intent = new Intent(this, FirstRunCreateAreaActivity.class);
        startActivity(intent);
    }

}
