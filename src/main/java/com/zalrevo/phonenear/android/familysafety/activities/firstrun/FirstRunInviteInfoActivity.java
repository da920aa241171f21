/*
 * Intro screen for the invite step of first run. It logs its view and sets the well-done dialog
 * flag. Continue opens FirstRunInviteContactsActivity on top of it. A confirmed skip goes to
 * MainActivity when a SafeZone already exists, or to FirstRunCreateAreaInfoActivity otherwise, and
 * finishes this screen either way.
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
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

public
class FirstRunInviteInfoActivity extends BaseActivity {

    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_run_invite_family_info);

        AnalyticsManager.getInstance().dispatchEvent("FirstRunAddMemberIntroView", true, true);

        // Sets the same well-done dialog flag as the area intro screen, each time this screen is
        // created.
        LocationPreferences.setShowWellDoneDialog(true);

        Button continueButton = (Button) findViewById(R.id.invite_family_continue_button);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View view) {
                AnalyticsManager.getInstance().dispatchEvent("FirstRunAddMemberIntroContinue", false, true);
                goToInviteContacts();
            }
        });
    }

    @Override
    public
    void setupToolbar() {
        // No back navigation is set here; only menu_skip is handled, and other items return false.
        new ToolbarBuilder(this)
          .setTitleResource(R.string.first_run_invite_info_toolbar_title)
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

    protected
    void showSkipPopup() {
        // Yes logs the skip and moves on through finishOnboardingStep; No adds nothing to the
        // super call, so the intro stays.
        new MaterialDialog.Builder(this)
          .title(R.string.first_run_invite_skip_popup_title)
          .content(R.string.first_run_invite_skip_popup_content)
          .positiveText(R.string.yes)
          .negativeText(R.string.no)
          .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public
              void onPositive(MaterialDialog dialog) {
                  super.onPositive(dialog);
                  AnalyticsManager.getInstance().dispatchEvent("FirstRunAddMemberIntroSkip", false, true);
                  finishOnboardingStep();
              }

              @Override
              public
              void onNegative(MaterialDialog dialog) {
                  super.onNegative(dialog);
              }
          }).show();
    }

    private
    void finishOnboardingStep() {
        // Follows the same rule as the contacts screen: one or more SafeZones leads to
        // MainActivity and none leads to the area info screen, so an account that already has a
        // zone skips the area steps.
        if (AccountDataManager.getInstance().getSafeZones().size() > 0) {
            goToMain();
        } else {
            goToCreateArea();
        }
    }

    private
    void goToMain() {
        navigateToClearTop(MainActivity.class);
        // Finishing after navigating means back from MainActivity cannot reach this intro.
        finish();
    }

    private
    void goToCreateArea() {
        navigateToClearTop(FirstRunCreateAreaInfoActivity.class);
        finish();
    }

    /**
     * This screen is not finished, so back from contact selection returns to this intro, where
     * skip is still available.
     */
    private
    void goToInviteContacts() {
        Intent intent = new Intent(this, FirstRunInviteContactsActivity.class);
        startActivity(intent);
    }

}
