/*
 * Reuses the parent's SafeZone editing screen for first run, with its own layout, an example name
 * filled in, a save button and a toolbar skip option. The save button logs the action and calls
 * the parent's saveNewZone. A confirmed skip calls finishActivity, which is overridden here to end
 * first run at MainActivity.
 */
package com.zalrevo.phonenear.android.familysafety.activities.firstrun;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.AreaManagementActivity;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

/**
 * This class extends the AreaManagementActivity in order to use all the controls of creating a new
 * SafeZone.
 * Additionally, this Activity implements an option to skip the creation of a new SafeZone.
 */
public
class FirstRunCreateAreaActivity extends AreaManagementActivity {

    /**
     * Replaces the parent's layout; the returned layout must contain save_first_area_button,
     * because onCreate looks it up after super.onCreate.
     */
    @Override
    protected
    int getLayoutId() {
        return R.layout.activity_first_run_create_area;
    }

    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.getInstance().dispatchEvent("FirstRunCreateAreaAddHomeView", true, true);

        // Fills the inherited name field with an example area name taken from resources.
        nameSearchView.setText(getResources().getString(R.string.area_management_area_name_example1));

        Button saveFirstAreaButton = (Button) findViewById(R.id.save_first_area_button);
        saveFirstAreaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                AnalyticsManager.getInstance().dispatchEvent("FirstRunCreateAreaAddHomeSave", false, true);
                saveNewZone();
            }
        });
    }

    /**
     * Show a popup asking for skip the creation of the SafeZone
     */
    protected
    void showSkipPopup() {
        // Answering Yes logs the skip and ends first run through finishActivity; No adds nothing
        // to the super call, so the user stays on this screen.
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
                  AnalyticsManager.getInstance().dispatchEvent("FirstRunCreateAreaAddHomeSkip", false, true);
                  finishActivity();
              }

              @Override
              public
              void onNegative(MaterialDialog dialog) {
                  super.onNegative(dialog);
              }
          })
          .show();
    }

    @Override
    public
    void setupToolbar() {
        // Back navigation is enabled here; only the skip item is handled, and any other menu item
        // returns false.
        new ToolbarBuilder(this)
          .enableBackNavigation()
          .setTitleResource(R.string.first_run_create_area_toolbar_title)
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
     * Replaces the parent's finishActivity, so ending this screen opens MainActivity through
     * navigateToClearTop and then finishes, instead of returning into first run.
     */
    @Override
    protected
    void finishActivity() {
        navigateToClearTop(MainActivity.class);
        finish();
    }
}
