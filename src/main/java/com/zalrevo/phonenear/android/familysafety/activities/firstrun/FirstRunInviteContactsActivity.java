/*
 * Lets the user pick contacts during first run and send them invitations in one request. Checking
 * or unchecking a contact updates selectedContacts and the button label. The invite button turns
 * the selection into InvitationRequest objects, sends them with this activity as listener and
 * turns loading on. onSent or onError then clears loading. onSent decides from the accepted and
 * rejected lists whether to stay or move on through finishOnboarding, which the skip popup also
 * uses.
 */
package com.zalrevo.phonenear.android.familysafety.activities.firstrun;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseContactsActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationRequest;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationResponse;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationResult;
import com.zalrevo.phonenear.android.familysafety.datamodel.UIContact;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.requests.invitation.InvitationSendRequest;
import com.zalrevo.phonenear.android.familysafety.ui2.InvitationHelper;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The onboarding step where an ownerUser must select contacts and invite them to become members of her family.
 * After sending the invitations it goes to main screen or, if no SafeZone exists yet, to the create area
 * info screen.
 */
public
class FirstRunInviteContactsActivity extends BaseContactsActivity implements InvitationSendRequest.InvitationSendListener {

    private Button inviteButton;

    /**
     * Holds the current selection keyed by contact id, so checking the same contact twice keeps a
     * single entry and unchecking removes it by id. Its size drives both the button label and the
     * number of requests.
     */
    private HashMap<String, UIContact> selectedContacts = new HashMap<>();

    @Override
    public
    void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_run_invite_contacts);

        AnalyticsManager.getInstance().dispatchEvent("FirstRunAddMemberContactsView", true, true);

        inviteButton = (Button) findViewById(R.id.first_run_invite_contacts_invite_button);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View view) {
                sendInvitations();
            }
        });

        // Sets the label for the empty selection before any contact is checked.
        updateInviteButton();
    }

    @Override
    public
    void setupToolbar() {
        new ToolbarBuilder(this)
          .setTitleResource(R.string.first_run_invite_contacts_toolbar_title)
          .setMenuResource(R.menu.menu_activity_first_run_invite_contacts)
          .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
              @Override
              public
              boolean onMenuItemClick(MenuItem item) {
                  // handled starts true and becomes false only for items other than search and
                  // skip.
                  boolean handled = true;
                  if (item.getItemId() == R.id.action_search) {
                      setupSearch(item);
                  } else if (item.getItemId() == R.id.menu_skip) {
                      showSkipPopup();
                  } else {
                      handled = false;
                  }
                  return handled;
              }
          }).build();
    }

    //-----------------------------------------------------
    // Request callbacks
    //-----------------------------------------------------

    /**
     * Invitation was successfully sent. It might have any status.
     */
    @Override
    public
    void onSent(List<InvitationRequest> requests, InvitationResult result) {
        setLoading(false);

        // With three requests: all three accepted gives the success toast and moves on; one
        // rejected gives the error toast and moves on; all three rejected shows only an error
        // dialog and stays. A null rejected list always moves on.
        boolean continueOnboarding = false;
        List<InvitationResponse> accepted = result.getAccepted();
        List<InvitationResponse> rejected = result.getRejected();

        if (accepted != null && accepted.size() > 0) {

            // Accepted responses are passed to InvitationHelper together with the full request
            // list, even when some requests were rejected.
            InvitationHelper.sendInvitationResponses(this, requests, accepted);

            // The success toast appears only when the accepted count equals the request count.
            if (accepted.size() == requests.size()) {
                Toast.makeText(this, R.string.first_run_invite_contacts_response_success,
                  Toast.LENGTH_LONG).show();
            }
        }

        if (rejected != null) {
            // When the rejected count equals the request count, the dialog is the only outcome and
            // continueOnboarding stays false, so the screen stays with its selection intact.
            if (rejected.size() == requests.size()) {
                new MaterialDialog.Builder(this)
                  .positiveText(R.string.ok)
                  .content(R.string.first_run_invite_contacts_response_error)
                  .show();
            } else {
                if (rejected.size() > 0) {
                    Toast.makeText(this, R.string.first_run_invite_contacts_response_error,
                      Toast.LENGTH_LONG).show();
                }
                continueOnboarding = true;
            }
        } else {
            continueOnboarding = true;
        }

        if (continueOnboarding) {
            finishOnboarding();
        }
    }

    /**
     * Error occurred while sending invitations request. Show an error dialog.
     */
    @Override
    public
    void onError(ErrorType errorType) {
        // Clears the loading state set in sendInvitations and shows the error, leaving the
        // selection unchanged.
        setLoading(false);
        showError(errorType);
    }

    //-----------------------------------------------------
    // Contact selection callbacks
    //-----------------------------------------------------

    /**
     * Contact was clicked. Does nothing.
     */
    @Override
    public
    void onContactClicked(UIContact contact) {
        // no op
    }

    /**
     * Contact selection changed. Add/remove it from the invitation list map.
     */
    @Override
    public
    void onContactChecked(UIContact contact, boolean isSelected) {
        if (isSelected) {
            selectedContacts.put(contact.getContactId(), contact);
        } else {
            selectedContacts.remove(contact.getContactId());
        }
        updateInviteButton();
    }

    //-----------------------------------------------------
    // Private methods
    //-----------------------------------------------------

    /**
     * Update Invitation button with the number of selected contacts
     */
    private
    void updateInviteButton() {
        // An empty selection uses a fixed label; otherwise the count fills the format string, so
        // two checked contacts give the label formatted with 2.
        if (selectedContacts.size() == 0) {
            inviteButton.setText(R.string.first_run_invite_contacts_invite_empty_button);
        } else {
            inviteButton.setText(getString(
              R.string.first_run_invite_contacts_invite_button, selectedContacts.size()));
        }
    }

    /**
     * Send invitations to the selected contacts. Show an alert if none is selected.
     */
    private
    void sendInvitations() {

        // The invite action is logged even when nothing is selected.
        AnalyticsManager.getInstance().dispatchEvent("FirstRunAddMemberContactsInvite", false, true);

        // prepare the request invitations for the selected contacts
        List<UIContact> listSelectedContacts = new ArrayList<>(selectedContacts.values());

        // With nothing selected, an alert is shown, nothing is sent and loading stays off.
        if (listSelectedContacts.size() == 0) {
            new MaterialDialog.Builder(this)
              .content(R.string.first_run_invite_contacts_no_contacts_selected)
              .positiveText(R.string.ok).show();
        } else {
            List<InvitationRequest> requests = new ArrayList<>();

            for (UIContact contact : listSelectedContacts) {
                // Builds one InvitationRequest per selected contact, in the HashMap's iteration
                // order rather than the order in which contacts were checked.
                requests.add(new InvitationRequest.Builder(this).with(contact).build());
            }

            // prepare the invitations request
            InvitationSendRequest request = new InvitationSendRequest(this, requests, this);
            // This activity is both the context and the listener, so onSent or onError receives
            // the outcome and clears the loading state set on the next line.
            request.sendRequest(this);
            setLoading(true);
        }
    }

    /**
     * Current onboarding step finishes and go to the next one. If there is any SafeZone set, finish
     * onboarding process and goes to main. Otherwise, goes to {@link FirstRunCreateAreaInfoActivity}
     */
    private
    void finishOnboarding() {
        // Checks the current number of SafeZones: one or more skips the area steps and goes to
        // MainActivity, while zero goes to the area info screen.
        if (AccountDataManager.getInstance().getSafeZones().size() > 0) {
            goToMain();
        } else {
            goToCreateArea();
        }
    }

    private
    void goToMain() {
        navigateToClearTop(MainActivity.class);
        finish();
    }

    private
    void goToCreateArea() {
        // finish removes this screen, so pressing back on the area info screen does not return to
        // contact selection.
        navigateToClearTop(FirstRunCreateAreaInfoActivity.class);
        finish();
    }

    private
    void showSkipPopup() {
        // Yes logs the skip and applies the same SafeZone check as a completed send; No keeps the
        // current selection on screen.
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
                  AnalyticsManager.getInstance().dispatchEvent("FirstRunAddMemberContactsSkip", false, true);
                  finishOnboarding();
              }

              @Override
              public
              void onNegative(MaterialDialog dialog) {
                  super.onNegative(dialog);
              }
          }).show();
    }

}
