/*
 * Shows and edits the current device's settings: alias, phone number, avatar and three switches
 * for push alerts, own push alerts and position tracking. Stored values come from
 * AccountDataManager, or from the saved bundle after recreation. Any edit triggers
 * refreshSaveState, which compares every field with the stored DeviceInfo and sets hasChanges and
 * needsConfirmation; loadContent then shows either the save menu or the panic-alert menu. Saving
 * validates the input, optionally asks for the password, and starts SettingsIntentService; the
 * outcome arrives as an EventBus event tagged "SETTINGS". Listeners are detached while fields are
 * filled from code, so loading never counts as an edit.
 */
package com.zalrevo.phonenear.android.familysafety.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.HelpActivity;
import com.zalrevo.phonenear.android.familysafety.activities.PanicAlertActivity;
import com.zalrevo.phonenear.android.familysafety.activities.WebViewActivity;
import com.zalrevo.phonenear.android.familysafety.activities.premium.InAppPurchasesActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.AvatarType;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceSettings;
import com.zalrevo.phonenear.android.familysafety.dialogs.AboutDialog;
import com.zalrevo.phonenear.android.familysafety.dialogs.PasswordDialog;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextStatusResult;
import com.zalrevo.phonenear.android.familysafety.intentservices.SettingsIntentService;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseTabFragment;
import com.zalrevo.phonenear.android.familysafety.ui2.AvatarPicker;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.InputValidator;
import com.zalrevo.phonenear.android.familysafety.ui2.KeyboardUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.PhoneNumberWidget;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import com.zalrevo.phonenear.android.familysafety.util.FeatureFlags;
import com.zalrevo.phonenear.android.familysafety.util.PhoneUtils;

import de.greenrobot.event.EventBus;

/**
 * Overrides showTab and loadContent from BaseTabFragment; loadContent is also called from
 * refreshSaveState and onSettingsSaved to rebuild the toolbar.
 */
public class SettingsFragment extends BaseTabFragment {

    /**
     * Takes no arguments; all data comes later from AccountDataManager or from the saved bundle.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }


    /**
     * These views are set in bindViews and stay null until onCreateView runs, which is why
     * onSaveInstanceState checks each one for null.
     */
    private EditText aliasEdit;
    private ImageView avatarImage;
    private SwitchCompat pushNotificationsSwitch;
    private SwitchCompat trackPositionSwitch;
    private SwitchCompat ownPushSwitch;

    /**
     * Created in onCreate with this fragment as owner; its saved state and activity results are
     * forwarded from here.
     */
    private AvatarPicker avatarPicker;
    /**
     * The three listeners are each created once and reused, so detachListeners removes the very
     * instance that attachListeners added.
     */
    private AvatarPicker.ChangeListener avatarListener;

    private TextWatcher textWatcher;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * Set by refreshSaveState and cleared by onSettingsSaved; loadContent reads it to choose
     * between the save and panic-alert menus.
     */
    private boolean hasChanges;
    // set when a switch changed; saving then asks for the password first
    private boolean needsConfirmation;

    /**
     * phoneInput owns the phone fields; phoneNumberEdit and regionCodeEdit are its edit texts,
     * fetched in bindViews so the text watcher can be attached to them.
     */
    private PhoneNumberWidget phoneInput;
    private EditText phoneNumberEdit;
    private EditText regionCodeEdit;

    /**
     * True only when onCreate received no saved bundle; showTab consumes it so stored values are
     * loaded at most once.
     */
    private boolean isFirstLoad;


    /**
     * phoneInput and avatarPicker must exist before onCreateView, because bindViews hands them the
     * inflated views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            isFirstLoad = false;
        } else {
            isFirstLoad = true;
        }

        phoneInput = new PhoneNumberWidget(getContext());
        phoneInput.setHideIfUnsupported(true);

        avatarPicker = new AvatarPicker(getContext(), this);
    }


    /**
     * Listeners are not attached here; attachListeners runs only after loadDeviceInfo or
     * restoreState has filled the fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        this.bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs after onCreateView, so the views restoreState writes into are already bound; without a
     * bundle nothing happens here and showTab loads the stored values.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            this.restoreState(savedInstanceState);
        }
    }

    /**
     * The "EXTRA_" keys must match those read in restoreState. Phone and avatar state are written
     * by their own saveState into the same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if(aliasEdit != null) {
            bundle.putString("EXTRA_ALIAS", aliasEdit.getText().toString());
        }

        if(phoneInput != null) {
            phoneInput.saveState(bundle);
        }

        if(trackPositionSwitch != null) {
            bundle.putBoolean("EXTRA_TRACK_POSITION", trackPositionSwitch.isChecked());
        }

        if(ownPushSwitch != null) {
            bundle.putBoolean("EXTRA_RECEIVE_OWN_PUSH_NOTIFICATIONS", ownPushSwitch.isChecked());
        }

        if(pushNotificationsSwitch != null) {
            bundle.putBoolean("EXTRA_RECEIVE_PUSH_NOTIFICATIONS", pushNotificationsSwitch.isChecked());
        }

        if (avatarPicker != null) {
            avatarPicker.saveState(bundle);
        }
    }


    /**
     * The fragment is registered on EventBus only from onStart to onStop, so the onEventMainThread
     * handlers are reached only while it is registered.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void showTab() {
        // Stored values are loaded only once, and only when there is no saved state. After
        // recreation, onViewStateRestored has already put back the user's unsaved edits, and
        // reloading would overwrite them.
        if (this.isFirstLoad) {
            this.isFirstLoad = false;
            this.loadDeviceInfo();
        }
    }

    /**
     * Rebuilds the toolbar on every call: the save menu while edits differ from the stored device,
     * otherwise the panic-alert menu.
     */
    @Override
    public void loadContent() {
        if (this.hasChanges) {
            this.setupSaveMenu();
        } else {
            this.setupPanicMenu();
        }
    }

    /**
     * Only the panic-alert item is handled; any other item returns false.
     */
    private void setupPanicMenu() {
        new ToolbarBuilder(this.getActivity())
                .setTitleResource(R.string.settings_toolbar_title)
                .setMenuResource(R.menu.menu_fragment_settings)
                .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean isHandled = false;
                        int id = item.getItemId();
                        if (id == R.id.menu_panic_alert) {
                            Intent intent = new Intent(getActivity(), PanicAlertActivity.class);
                            startActivity(intent);
                            isHandled = true;
                        }
                        return isHandled;
                    }
                }).build();
    }

    /**
     * Only the save item is handled; it runs the whole validate-and-save path in saveSettings.
     */
    private void setupSaveMenu() {
        new ToolbarBuilder(getActivity())
                .setTitleResource(R.string.settings_toolbar_title)
                .setMenuResource(R.menu.menu_fragment_settings_save)
                .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean isHandled = false;
                        int id = item.getItemId();
                        if (id == R.id.menu_save) {
                            saveSettings();
                            isHandled = true;
                        }
                        return isHandled;
                    }
                }).build();
    }


    /**
     * Requires bindViews to have run, since every view is dereferenced. Each event triggers a full
     * recomputation in refreshSaveState rather than an incremental update, so the order of edits
     * does not matter.
     */
    private void attachListeners() {
        if (this.textWatcher == null) {
            this.textWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // only after change is important
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // only after change is important
                }

                @Override
                public void afterTextChanged(Editable s) {
                    refreshSaveState();
                }
            };
        }

        // addTextChangedListener appends to a list; the watcher is not added twice because both
        // callers call detachListeners first.
        this.aliasEdit.addTextChangedListener(this.textWatcher);
        this.phoneNumberEdit.addTextChangedListener(this.textWatcher);
        this.regionCodeEdit.addTextChangedListener(this.textWatcher);


        if (checkedListener == null) {
            this.checkedListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // only resulting state is important
                    refreshSaveState();
                }
            };
        }

        // setOnCheckedChangeListener replaces any earlier listener, so the three switches share
        // one instance.
        this.ownPushSwitch.setOnCheckedChangeListener(checkedListener);
        this.pushNotificationsSwitch.setOnCheckedChangeListener(checkedListener);
        this.trackPositionSwitch.setOnCheckedChangeListener(checkedListener);


        if (this.avatarListener == null) {
            avatarListener = new AvatarPicker.ChangeListener() {
                @Override
                public void onChanged() {
                    refreshSaveState();
                }
            };
        }

        this.avatarPicker.addListener(avatarListener);
    }

    /**
     * The null checks let this run before anything was attached. Detaching keeps setText and
     * setChecked calls made during loading from firing refreshSaveState while the fields are only
     * partly filled.
     */
    private void detachListeners() {
        if (this.textWatcher != null) {
            this.aliasEdit.removeTextChangedListener(this.textWatcher);
            this.phoneNumberEdit.removeTextChangedListener(this.textWatcher);
            this.regionCodeEdit.removeTextChangedListener(this.textWatcher);
        }

        if (this.checkedListener != null) {
            this.ownPushSwitch.setOnCheckedChangeListener(null);
            this.pushNotificationsSwitch.setOnCheckedChangeListener(null);
            this.trackPositionSwitch.setOnCheckedChangeListener(null);
        }

        if (this.avatarListener != null) {
            this.avatarPicker.removeListener(this.avatarListener);
        }
    }

    /**
     * If the device is null, the fields keep their layout defaults but listeners are still
     * attached. A null display name leaves the alias field unchanged.
     */
    private void loadDeviceInfo() {
        this.detachListeners();

        DeviceInfo device = this.getDeviceInfo();

        if (device != null) {
            String alias = device.getDisplayName();
            if (alias != null) {
                this.aliasEdit.setText(alias);
            }

            this.phoneInput.setPhoneNumber(device.getPhoneNumberRegionCode(), device.getPhoneNumber());

            DeviceViewUtils.bindDeviceAvatar(getActivity(), device, avatarImage, null);

            // Clearing the picker's pending choice makes getAvatarType null, so refreshSaveState
            // does not count the avatar as changed.
            avatarPicker.reset();

            this.pushNotificationsSwitch.setChecked(device.isReceivePushAlertsEnabled());
            this.trackPositionSwitch.setChecked(device.isTrackPositionEnabled());
            this.ownPushSwitch.setChecked(device.isReceiveOwnPushAlertsEnabled());
        }

        this.attachListeners();
    }

    /**
     * Missing keys fall back to an empty alias and false for each switch.
     */
    private void restoreState(Bundle savedInstanceState) {
        this.detachListeners();

        String alias = savedInstanceState.getString("EXTRA_ALIAS", "");
        this.aliasEdit.setText(alias);

        this.trackPositionSwitch.setChecked(savedInstanceState.getBoolean("EXTRA_TRACK_POSITION"));
        this.ownPushSwitch.setChecked(savedInstanceState.getBoolean("EXTRA_RECEIVE_OWN_PUSH_NOTIFICATIONS"));
        this.pushNotificationsSwitch.setChecked(savedInstanceState.getBoolean("EXTRA_RECEIVE_PUSH_NOTIFICATIONS"));

        this.phoneInput.restoreState(savedInstanceState);

        this.avatarPicker.restoreState(savedInstanceState);

        // When the restored picker holds no chosen type, the image is rebound to the stored device
        // avatar; otherwise it is left to the picker.
        if (this.avatarPicker.getAvatarType() == null) {
            DeviceInfo device = this.getDeviceInfo();
            if (device != null) {
                DeviceViewUtils.bindDeviceAvatar(getActivity(), device, avatarImage, null);
            }
        }

        // hasChanges and needsConfirmation are not saved in the bundle, so they are recomputed
        // here. This also brings the save menu back after recreation when restored values differ
        // from the stored device. Listeners are still detached, so this runs once.
        this.refreshSaveState();

        this.attachListeners();
    }


    private void openAbout() {
        AboutDialog.show(getActivity());
    }

    /**
     * The session ends only after the password check succeeds; cancelling leaves everything as it
     * is.
     */
    private void logout() {
        PasswordDialog.checkPassword(getActivity(), true, new PasswordDialog.PasswordCallback() {
            @Override
            public void onSuccess() {
                SessionManager.getInstance().logout();
            }

            @Override
            public void onCancel() {
                // Nothing
            }
        });
    }


    /**
     * Only results whose text is "SETTINGS" belong to the settings update; others are ignored. On
     * success, loading ends, pending edits are marked saved and a toast confirms.
     */
    public void onEventMainThread(TextStatusResult result) {
        if ("SETTINGS".equals(result.text)) {
            this.setLoading(false);

            this.onSettingsSaved();

            Toast.makeText(getActivity(), R.string.settings_successfully_changed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The tag is compared against the message field and the error field is shown in a dialog.
     * hasChanges is left set, so the save menu stays available to retry.
     */
    public void onEventMainThread(ErrorResult result) {
        if ("SETTINGS".equals(result.message)) {
            this.setLoading(false);
            this.createDialog(result.error);
        }
    }


    /**
     * Validation runs in order: alias, then phone, then avatar; the first failure returns without
     * saving. The alias is trimmed first, so "  Kid " is checked and saved as "Kid".
     */
    private void saveSettings() {
        InputValidator validator = new InputValidator(this.getActivity(), true);

        String alias = this.aliasEdit.getText().toString().trim();
        if (!validator.validateAlias(alias)) {
            return;
        }

        String regionCode = this.phoneInput.getRegionCode();
        String phoneNumber = this.phoneInput.getNationalNumber();

        // The phone is validated only when PhoneUtils.hasLine1Number is true and the number is
        // non-empty; an empty number skips validation and is saved as empty.
        if (PhoneUtils.hasLine1Number(this.getActivity())
                && !TextUtils.isEmpty(phoneNumber)) {
            if (!validator.validatePhoneNumber(regionCode, phoneNumber)) {
                return;
            }
        }

        // With no avatar chosen, avatarName stays null and the avatar is not validated. photoUri
        // is final so the password callback can use it.
        String avatarName = null;
        AvatarType type = this.avatarPicker.getAvatarType();
        final Uri photoUri = this.avatarPicker.getPhotoUri();
        if (type != null) {
            avatarName = type.name();

            if (!validator.validateAvatar(type, photoUri)) {
                return;
            }
        }

        // Every field is sent, changed or not.
        final DeviceSettings settings = new DeviceSettings(getActivity());
        settings.setAvatar(avatarName);
        settings.setAlias(alias);
        settings.setPhoneNumber(phoneNumber);
        settings.setPhoneNumberRegionCode(regionCode);
        settings.setReceiveOwnPushAlerts(this.ownPushSwitch.isChecked());
        settings.setReceivePushAlerts(this.pushNotificationsSwitch.isChecked());
        settings.setTrackPosition(this.trackPositionSwitch.isChecked());

        KeyboardUtils.hideKeyboard(getActivity());

        // needsConfirmation is set only by switch differences, so edits to alias, phone or avatar
        // alone save without a password. Loading starts only after the password check succeeds;
        // cancelling keeps the edits and the save menu.
        if (this.needsConfirmation) {
            PasswordDialog.checkPassword(getActivity(), true, new PasswordDialog.PasswordCallback() {
                @Override
                public void onSuccess() {
                    setLoading(true);

                    SettingsIntentService.startSettingsUpdate(getActivity(), settings, photoUri);
                }

                @Override
                public void onCancel() {
                    // Nothing.
                }
            });
        } else {
            this.setLoading(true);

            SettingsIntentService.startSettingsUpdate(getActivity(), settings, photoUri);
        }
    }

    /**
     * Both flags default to false, so a null device yields the panic-alert menu. Example: stored
     * alias "Kid" and text "Kid" make no change, while flipping the push switch sets both flags.
     */
    private void refreshSaveState() {
        boolean hasChanges = false;
        boolean needsConfirmation = false;

        DeviceInfo device = this.getDeviceInfo();
        if (device != null) {
            // String.equals returns false for a null display name, so any alias text counts as a
            // change when none is stored.
            if (!this.aliasEdit.getText().toString().equals(device.getDisplayName())) {
                hasChanges = true;
            }

            // The phone is compared under the same hasLine1Number condition that saveSettings uses
            // before validating it.
            if (PhoneUtils.hasLine1Number(getActivity())) {
                if (!TextUtils.equals(this.phoneInput.getNationalNumber(), device.getPhoneNumber())) {
                    hasChanges = true;
                }

                if (!TextUtils.equals(this.phoneInput.getRegionCode(), device.getPhoneNumberRegionCode())) {
                    hasChanges = true;
                }
            }

            if (this.pushNotificationsSwitch.isChecked() != device.isReceivePushAlertsEnabled()) {
                hasChanges = true;
                needsConfirmation = true;
            }

            if (this.ownPushSwitch.isChecked() != device.isReceiveOwnPushAlertsEnabled()) {
                hasChanges = true;
                needsConfirmation = true;
            }

            if (this.trackPositionSwitch.isChecked() != device.isTrackPositionEnabled()) {
                hasChanges = true;
                needsConfirmation = true;
            }

            // A custom avatar counts as a change every time, even if the device already uses
            // custom. Any other type counts only when it differs from device.getAvatar(); choosing
            // the stored type again is no change.
            if (this.avatarPicker.getAvatarType() != null) {
                AvatarType selectedAvatarType = this.avatarPicker.getAvatarType();

                if (selectedAvatarType.equals(AvatarType.custom)
                        || !selectedAvatarType.equals(device.getAvatar())) {
                    hasChanges = true;
                }
            }
        }

        // Both fields are written before loadContent, which reads hasChanges to pick the menu.
        this.hasChanges = hasChanges;
        this.needsConfirmation = needsConfirmation;

        this.loadContent();
    }

    /**
     * Resetting the picker drops the chosen avatar, so the next refresh does not count it again.
     * The fields are not reloaded from the device here.
     */
    private void onSettingsSaved() {
        this.avatarPicker.reset();

        this.hasChanges = false;

        this.loadContent();
    }

    /**
     * Read fresh on every call from the AccountDataManager singleton; it may be null, and every
     * caller checks for that.
     */
    private DeviceInfo getDeviceInfo() {
        return AccountDataManager.getInstance().getCurrentDevice();
    }


    /**
     * Every result is forwarded; the picker was given this fragment in onCreate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (this.avatarPicker != null) {
            this.avatarPicker.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * phoneInput and avatarPicker come from onCreate. The phone edit texts can only be fetched
     * after phoneInput.bindViews has attached it to its container.
     */
    private void bindViews(View root) {
        this.aliasEdit = (EditText)root.findViewById(R.id.settings_alias_edit_text);
        this.avatarImage = (ImageView) root.findViewById(R.id.avatar_image_view);
        this.pushNotificationsSwitch = (SwitchCompat) root.findViewById(R.id.settings_checkBox_receive_push_notifications_from_other);
        this.trackPositionSwitch = (SwitchCompat) root.findViewById(R.id.settings_checkBox_track_this_phone);
        this.ownPushSwitch = (SwitchCompat) root.findViewById(R.id.settings_checkBox_receive_own_notification);

        Button aboutButton = (Button) root.findViewById(R.id.settings_about_button);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAbout();
            }
        });

        Button logoutButton = (Button) root.findViewById(R.id.settings_logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        this.setupPrivacyButton(root);
        this.setupTermsButton(root);
        this.setupPremiumButton(root);
        this.setupHelpButton(root);
        this.setupFaqsButton(root);

        this.phoneInput.bindViews(root.findViewById(R.id.settings_phone_number_container));
        this.phoneNumberEdit = this.phoneInput.getPhoneNumberEditText();
        this.regionCodeEdit = this.phoneInput.getRegionEdit();

        this.avatarPicker.bindImageView(avatarImage);
    }

    /**
     * The button is shown only when the URL resource is non-empty; WebViewActivity receives the
     * URL, a title and an analytics key.
     */
    private void setupTermsButton(View root) {
        Button termsAndConditionsBtn = (Button) root.findViewById(R.id.settings_terms_conditions_button);

        final String url = this.getString(R.string.TERMS_CONDITIONS_URL);
        if (!TextUtils.isEmpty(url)) {
            termsAndConditionsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("URL", url);
                    intent.putExtra("TITLE", getString(R.string.settings_terms_conditions));
                    intent.putExtra("ANALYTICS_KEY", "TermsOfServiceView");
                    startActivity(intent);
                }
            });

            termsAndConditionsBtn.setVisibility(View.VISIBLE);
        } else {
            termsAndConditionsBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the terms button: an empty URL resource hides the button.
     */
    private void setupPrivacyButton(View root) {
        Button privacyPolicyBtn = (Button) root.findViewById(R.id.settings_privacy_policy_button);

        final String url = this.getString(R.string.PRIVACY_POLICY_URL);
        if (!TextUtils.isEmpty(url)) {
            privacyPolicyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("URL", url);
                    intent.putExtra("TITLE", getString(R.string.settings_privacy_policy));
                    intent.putExtra("ANALYTICS_KEY", "PrivacyPolicyView");
                    startActivity(intent);
                }
            });

            privacyPolicyBtn.setVisibility(View.VISIBLE);
        } else {
            privacyPolicyBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only when the in-app purchase flag is on; the analytics event is dispatched before the
     * purchase screen opens.
     */
    private void setupPremiumButton(View root) {
        Button premiumButton = (Button) root.findViewById(R.id.settings_premium_button);
        if (FeatureFlags.isInAppPurchasesEnabled(this.getActivity())) {
            premiumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.getInstance().dispatchEvent("DeviceSettingsOpenPricePlans", false, true);

                    Intent intent = InAppPurchasesActivity.createIntent(getContext());
                    startActivity(intent);
                }
            });

            premiumButton.setVisibility(View.VISIBLE);
        } else {
            premiumButton.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility follows the feature flag checked here; the button opens HelpActivity.
     */
    private void setupHelpButton(View root) {
        Button btnHelp = (Button) root.findViewById(R.id.settings_help_button);
        if (FeatureFlags.isZendeskEnabled(this.getActivity())) {
            btnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = HelpActivity.createIntent(getContext());
                    startActivity(intent);
                }
            });

            btnHelp.setVisibility(View.VISIBLE);
        } else {
            btnHelp.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the terms and privacy buttons, visibility follows the feature flag, not whether the
     * URL is empty; the URL is read either way.
     */
    private void setupFaqsButton(View root) {
        Button btnFaqs = (Button) root.findViewById(R.id.settings_faqs_button);

        final String url = this.getString(R.string.FAQS_URL);
        if (FeatureFlags.isFaqsEnabled(this.getActivity())) {
            btnFaqs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("URL", url);
                    intent.putExtra("TITLE", getString(R.string.settings_faqs));
                    intent.putExtra("ANALYTICS_KEY", "FaqsView");
                    startActivity(intent);
                }
            });

            btnFaqs.setVisibility(View.VISIBLE);
        } else {
            btnFaqs.setVisibility(View.GONE);
        }
    }
}
