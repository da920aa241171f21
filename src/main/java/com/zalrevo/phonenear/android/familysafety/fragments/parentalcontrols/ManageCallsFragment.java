/*
 * Shows and edits call restrictions for one child device: a password-guarded switch turns on a
 * contact whitelist, and a list shows the whitelisted contacts. On each resume and each matching
 * EventBus message, refreshUi reads cached device and contact data from AccountDataManager and
 * WhiteListManager. When no contacts are cached, it starts a fetch and shows a loading state. The
 * list, the add button and the empty message appear only while restriction is enabled, and adding
 * contacts is handed to a separate activity. Tapping or long-pressing a contact asks for
 * confirmation and then deletes it through WhiteListManager.
 */
package com.zalrevo.phonenear.android.familysafety.fragments.parentalcontrols;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.adapters.WhiteListContactAdapter;
import com.zalrevo.phonenear.android.familysafety.activities.parentalcontrols.ParentalControlsWhitListContactsActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.components.LineDividerDecoration;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContact;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContacts;
import com.zalrevo.phonenear.android.familysafety.dialogs.PasswordDialog;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextMessage;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseFragment;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.WhiteListManager;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import de.greenrobot.event.EventBus;

/**
 * Sets itself as the adapter's listener in onCreateView, so both contact taps and long presses
 * arrive here.
 */
public class ManageCallsFragment extends BaseFragment implements WhiteListContactAdapter.ContactListener {

    /**
     * Bundle key for the UDID; the same string is also used as the Intent extra name when opening
     * the contact picker activity.
     */
    private static final String EXTRA_DEVICE_UDID = "EXTRA_DEVICE_UDID";

    private String deviceUdid;

    /**
     * Created once per view; refreshUi replaces its contents from the cache rather than building a
     * new adapter.
     */
    private WhiteListContactAdapter contactsAdapter;

    private SwipeRefreshLayout swipeRefresh;

    private SwitchCompat restrictionSwitch;
    private ImageView badgeImage;
    private TextView descriptionText;

    /**
     * Empty-state views are shown only when restriction is on and the cached list has no contacts;
     * their texts embed the device's display name.
     */
    private View emptyContainer;
    private TextView notSelectedText;
    private TextView warningText;
    private Button addContactButton;

    private RecyclerView contactsList;

    /**
     * Stores the UDID in the arguments, which onCreate reads back. A fragment built without this
     * method has no arguments, and onCreate would fail on the null Bundle.
     */
    public static ManageCallsFragment newInstance(String deviceUdid) {
        Bundle args = new Bundle();
        args.putString(EXTRA_DEVICE_UDID, deviceUdid);
        ManageCallsFragment fragment = new ManageCallsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceUdid = getArguments().getString(EXTRA_DEVICE_UDID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_parental_controls_manage_calls, container, false);
        // The analytics view event is sent on every view inflation, including when the view is
        // rebuilt.
        AnalyticsManager.getInstance().dispatchEvent("ParentalControlsCallsControlView", true, false);

        badgeImage = (ImageView) root.findViewById(R.id.parental_controls_manage_calls_restriction_badge_image_view);
        restrictionSwitch = (SwitchCompat) root.findViewById(R.id.parental_controls_manage_calls_restriction_switch);
        descriptionText = (TextView) root.findViewById(R.id.parental_controls_manage_calls_restriction_description_text_view);

        emptyContainer = root.findViewById(R.id.parental_controls_manage_calls_contacts_empty_container);
        notSelectedText = (TextView) root.findViewById(R.id.parental_controls_manage_calls_contacts_not_selected_text);
        warningText = (TextView) root.findViewById(R.id.parental_controls_manage_calls_contacts_not_selected_warning_text);
        addContactButton = (Button) root.findViewById(R.id.parental_controls_manage_calls_add_contact_button);

        contactsAdapter = new WhiteListContactAdapter(getContext());
        contactsAdapter.setListener(this);

        LinearLayoutManager contactsLayoutManager = new LinearLayoutManager(getActivity());
        contactsList = (RecyclerView) root.findViewById(R.id.parental_controls_manage_calls_contacts_recycler_view);
        contactsList.setLayoutManager(contactsLayoutManager);
        contactsList.setItemAnimator(new DefaultItemAnimator());
        contactsList.addItemDecoration(new LineDividerDecoration(getActivity()));
        contactsList.setAdapter(contactsAdapter);

        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.list_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorSecondary);
        // Pull-to-refresh only fetches contacts; the spinner stops when a matching success or
        // error event arrives.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WhiteListManager.getInstance().fetchContacts(deviceUdid);
            }
        });

        // Opens the contact picker for this device; when the picker finishes, this fragment
        // resumes and onResume rebinds from the cache.
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ParentalControlsWhitListContactsActivity.class);
                intent.putExtra(EXTRA_DEVICE_UDID, deviceUdid);
                startActivity(intent);
            }
        });

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; anything missed while stopped is
        // picked up by the rebind in onResume.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds from cached data each time the fragment becomes visible, including after
        // returning from the contact picker.
        refreshUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setupToolbar() {
        new ToolbarBuilder(getActivity())
                .setTitleResource(R.string.parental_controls_manage_calls_toolbar_title)
                .enableBackNavigation()
                .build();
    }

    /**
     * Device-dependent texts change only when the device is known. Example: with restriction on
     * and zero contacts, the empty message, list and add button are all visible; with restriction
     * off, all three are hidden whatever the list holds.
     */
    private void refreshUi() {
        DeviceInfo deviceInfo = AccountDataManager.getInstance().getDeviceByUdid(deviceUdid);
        WhiteListContacts whiteListContacts = WhiteListManager.getInstance().getContacts(deviceUdid);

        if (deviceInfo != null) {
            descriptionText.setText(getString(R.string.parental_controls_device_calls_control_description,
                    deviceInfo.getDisplayName()));

            notSelectedText.setText(getString(R.string.parental_controls_manage_calls_contacts_not_selected, deviceInfo.getDisplayName()));
            warningText.setText(getString(R.string.parental_controls_manage_calls_contacts_not_selected_warning, deviceInfo.getDisplayName()));
        }

        if (whiteListContacts != null) {

            // Listener is detached so that setting the stored state does not trigger it
            setRestrictionListenerEnabled(false);

            restrictionSwitch.setChecked(whiteListContacts.isEnabled());
            DeviceViewUtils.bindWhiteListContactsIcon(getContext(), badgeImage, whiteListContacts);

            // Contacts are handed to the adapter even when restriction is off; only their
            // visibility depends on the flag.
            contactsAdapter.setContacts(whiteListContacts.getContacts());

            // getContacts() must be non-null when restriction is enabled, because isEmpty is
            // called on it then; the && skips that call when restriction is off.
            setEmptyVisible(whiteListContacts.isEnabled() && whiteListContacts.getContacts().isEmpty());
            setListVisible(whiteListContacts.isEnabled());

            setRestrictionListenerEnabled(true);

        } else {
            requestRefresh();
        }
    }

    /**
     * GONE removes the empty message's space from the layout rather than only hiding it.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The list and the add button always share visibility; restriction being off hides both with
     * GONE.
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            contactsList.setVisibility(View.VISIBLE);
            addContactButton.setVisibility(View.VISIBLE);
        } else {
            contactsList.setVisibility(View.GONE);
            addContactButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same detach and attach pattern as the apps screen, but with a single switch. Every
     * programmatic setChecked here is wrapped by a false and a true call.
     */
    private void setRestrictionListenerEnabled(boolean enabled) {
        if (enabled) {
            restrictionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // While the dialog is open, the switch already shows the user's new value; the
                    // change is applied only on success.
                    PasswordDialog.checkPassword(getContext(), false, new PasswordDialog.PasswordCallback() {
                        @Override
                        public void onSuccess() {
                            applyCallBlock(isChecked);
                        }

                        @Override
                        public void onCancel() {
                            // Revert the switch without triggering the listener again
                            setRestrictionListenerEnabled(false);
                            // Example: the user turns restriction off (isChecked false) and then
                            // cancels; the switch goes back to checked with the listener detached,
                            // so the password prompt does not reopen.
                            restrictionSwitch.setChecked(!isChecked);
                            setRestrictionListenerEnabled(true);
                        }
                    });
                }
            });
        } else {
            restrictionSwitch.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Runs only when no contacts are cached: it starts a fetch and shows the base loading state
     * until an event handler clears it.
     */
    private void requestRefresh() {
        WhiteListManager.getInstance().fetchContacts(deviceUdid);
        setLoading(true);
    }

    /**
     * A checked switch maps directly to an enabled contact whitelist for this device.
     */
    private void applyCallBlock(boolean block) {
        WhiteListManager.getInstance().setContactsEnabled(deviceUdid, block);
    }

    /**
     * Delivered on the main thread by EventBus because of the method name. Device refreshes count
     * too, because three texts use the device's display name.
     */
    public void onEventMainThread(TextMessage textMessage) {
        if ("REFRESH_DEVICES".equals(textMessage.text) ||
                "REFRESH_CONTACTS".equals(textMessage.text)) {
            refreshUi();
            swipeRefresh.setRefreshing(false);
            setLoading(false);
        }
    }

    /**
     * Handles only contact-fetch failures: it stops both loading indicators and passes the error
     * to the base class's createDialog.
     */
    public void onEventMainThread(ErrorResult error) {
        if ("REFRESH_CONTACTS".equals(error.message)) {
            swipeRefresh.setRefreshing(false);
            setLoading(false);

            createDialog(error.error);
        }
    }

    /**
     * A plain tap is routed to the same confirmation dialog as a long press, so both gestures can
     * lead to deletion.
     */
    @Override
    public void onContactClicked(WhiteListContact contact) {
        onContactLongClicked(contact);
    }

    /**
     * Only the positive button sends the delete, and the negative button just dismisses the
     * dialog. This method never touches the adapter, so the list changes only when refreshUi runs
     * again with new cached data.
     */
    @Override
    public void onContactLongClicked(final WhiteListContact contact) {
        new MaterialDialog.Builder(getContext())
                .title(R.string.parental_controls_manage_calls_popup_delete_contact_title)
                .content(R.string.parental_controls_manage_calls_popup_delete_contact_content)
                .positiveText(R.string.parental_controls_manage_calls_popup_delete_contact_button)
                .positiveColorRes(R.color.red)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The contact parameter is final so this callback can read its id after
                        // the dialog returns.
                        WhiteListManager.getInstance().deleteContact(deviceUdid, contact.getId());
                    }
                })
                .show();
    }

}
