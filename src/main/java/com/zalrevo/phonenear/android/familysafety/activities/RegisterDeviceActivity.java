/*
 * Runs the screen where a user names this device and picks an avatar, then sends a registration
 * request and routes to the next screen. The alias field and the avatar picker feed the request.
 * The picker is shared with the carousel adapter, which pages through avatars and asks the picker
 * for a photo when one is tapped. Registration runs in RegisterIntentService, and its outcome
 * comes back as EventBus events tagged "REGISTER_DEVICE". Those events reach this activity only
 * between onStart and onStop. On success, the counts of devices and safe zones held by
 * AccountDataManager decide where to go next.
 */
package com.zalrevo.phonenear.android.familysafety.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.activities.firstrun.FirstRunCreateAreaInfoActivity;
import com.zalrevo.phonenear.android.familysafety.activities.firstrun.FirstRunInviteInfoActivity;
import com.zalrevo.phonenear.android.familysafety.adapters.AvatarPagerAdapter;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.AvatarType;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeFeature;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextStatusResult;
import com.zalrevo.phonenear.android.familysafety.dialogs.PricePlanUpgradePopup;
import com.zalrevo.phonenear.android.familysafety.intentservices.RegisterIntentService;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.ui2.AvatarPicker;
import com.zalrevo.phonenear.android.familysafety.ui2.InputValidator;
import com.zalrevo.phonenear.android.familysafety.ui2.KeyboardUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;
import com.zalrevo.phonenear.android.familysafety.util.UserProfileLoader;

import de.greenrobot.event.EventBus;
import timber.log.Timber;
import rx.functions.Action1;

public class RegisterDeviceActivity extends BaseActivity implements AvatarPagerAdapter.OnAvatarClickListener, AvatarPicker.ChangeListener {

    protected EditText aliasEditText;
    protected Button registerButton;
    protected ViewPager avatarViewPager;

    /**
     * The adapter and the click listeners both hold the same picker, so a photo set through the
     * picker shows up in the carousel once the adapter is refreshed.
     */
    protected AvatarPagerAdapter avatarAdapter;
    protected AvatarPicker avatarPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_device);

        AnalyticsManager.getInstance().dispatchEvent("DeviceRegisterView", true, false);

        registerButton = (Button) findViewById(R.id.register_device_continue_button);
        aliasEditText = (EditText) findViewById(R.id.register_device_alias_edit_text);

        avatarPicker = new AvatarPicker(this);
        avatarPicker.addListener(this);

        avatarAdapter = new AvatarPagerAdapter(this, avatarPicker);
        avatarAdapter.setListener(this);
        avatarViewPager = (ViewPager) findViewById(R.id.register_device_avatar_carousel_viewpager);
        // Turning off child and padding clipping, together with the side padding below, lets the
        // neighbouring avatars show at the edges around the centred one.
        avatarViewPager.setClipChildren(false);
        avatarViewPager.setOffscreenPageLimit(8);
        final int pageWidth = getResources().getDimensionPixelOffset(R.dimen.avatar_coverflow_item_width);
        final int pageMargin = getResources().getDimensionPixelOffset(R.dimen.avatar_coverflow_spacing);
        // side padding that centers one page on the screen
        final int padding = (DeviceIdentity.screenWidth(this) - pageWidth) / 2;
        avatarViewPager.setPadding(padding, 0, padding, 0);
        avatarViewPager.setClipToPadding(false);
        avatarViewPager.setPageMargin(pageMargin);
        avatarViewPager.setAdapter(avatarAdapter);
        avatarViewPager.addOnPageChangeListener(avatarAdapter);
        avatarViewPager.setCurrentItem(5000);

        findViewById(R.id.register_device_avatar_carousel_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back stops at item 1: from item 1 the target would be 0, which fails the
                // check, so the pager stays put.
                int previous = avatarViewPager.getCurrentItem() - 1;
                if (previous > 0) {
                    avatarViewPager.setCurrentItem(previous, true);
                }
            }
        });
        findViewById(R.id.register_device_avatar_carousel_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going forward moves only while the target index is below the adapter's page
                // count, so the last page is the limit.
                int next = avatarViewPager.getCurrentItem() + 1;
                int max = avatarAdapter.getCount();
                if (next < max) {
                    avatarViewPager.setCurrentItem(next, true);
                }
            }
        });


        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                register();

            }
        });

        // Only afterTextChanged matters here; each edit, including the text put in by fillValues,
        // re-runs checkChanges.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkChanges();
            }
        };

        aliasEditText.addTextChangedListener(watcher);

        // The profile is loaded only on a fresh start. After a restore, the picker takes back its
        // saved avatar instead, and the profile does not overwrite it.
        if (savedInstanceState != null) {
            avatarPicker.restoreState(savedInstanceState);
        } else {
            loadUserProfile();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        avatarPicker.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means registration results are
        // delivered only while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave right away: finish runs only on the positive button, and cancelling
        // keeps the user on this screen.
        new MaterialDialog.Builder(this)
                .content(R.string.register_device_confirm_close)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void setupToolbar() {
        new ToolbarBuilder(this).setTitleResource(R.string.register_device_toolbar_title).build();
    }

    private void loadUserProfile() {

        UserProfileLoader.loadProfile(this)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        UserProfileLoader.UserProfile userProfile = (UserProfileLoader.UserProfile) o;
                        fillValues(userProfile);
                    }
                });

    }

    /**
     * Each field is applied only when present, so a null profile, or a null name or photo, leaves
     * the matching widget unchanged.
     */
    private void fillValues(UserProfileLoader.UserProfile userProfile) {
        Timber.d("fillValues");

        String name = null;
        Uri image = null;
        if (userProfile != null) {
            name = userProfile.getName();
            image = userProfile.getPhotoUri();
        }
        if (name != null) {
            aliasEditText.setText(name);
        }
        if (image != null) {
            avatarPicker.setPhoto(image);
        }
    }

    private void checkChanges() {
        Timber.d("checkChanges");

        // Trimming means that, for example, "   " counts as empty and keeps the button disabled.
        boolean isAliasDefined = !TextUtils.isEmpty(aliasEditText.getText().toString().trim());

        registerButton.setEnabled(isAliasDefined);
    }

    /**
     * Checks the alias first, then the avatar type and photo. It stops with false at the first
     * check that fails and does not show loading. On success it hides the keyboard, enters the
     * loading state and starts the service request, and the reply arrives later through the event
     * handlers below.
     */
    private boolean register() {
        Timber.d("register");

        InputValidator inputValidator = new InputValidator(this, true);

        String alias = aliasEditText.getText().toString().trim();
        if (!inputValidator.validateAlias(alias)) {
            return false;
        }

        AvatarType avatarType = avatarPicker.getAvatarType();
        Uri avatarUri = avatarPicker.getPhotoUri();

        if (!inputValidator.validateAvatar(avatarType, avatarUri)) {
            return false;
        }

        KeyboardUtils.hideKeyboard(this);
        setLoading(true);

        RegisterIntentService.startRegistrationRequest(this, alias, avatarType.name(), null, null, avatarUri);

        return true;
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread. Other status texts are ignored,
     * so only the registration result ends loading and moves on.
     */
    public void onEventMainThread(TextStatusResult textStatusResult) {
        if ("REGISTER_DEVICE".equals(textStatusResult.text)) {
            AnalyticsManager.getInstance().trackEvent("DeviceRegisterSuccess");
            setLoading(false);
            gotoNextScreen();
        }
    }

    /**
     * Only errors tagged "REGISTER_DEVICE" are handled. A subscription feature error opens the
     * plan upgrade popup, and any other error goes through the shared error display.
     */
    public void onEventMainThread(ErrorResult errorResult) {
        if ("REGISTER_DEVICE".equals(errorResult.message)) {
            setLoading(false);
            if (ErrorType.SUBSCRIPTION_FEATURE_NOT_ALLOWED.equals(errorResult.error)) {
                AnalyticsManager.getInstance().dispatchEvent("DeviceRegisterErrorFeatureLocked", false, true);
                PricePlanUpgradePopup.show(this, R.string.error_device_limit_reached, PricePlanUpgradeFeature.REGISTER_DEVICE, false);
            } else {
                AnalyticsManager.getInstance().trackEvent("DeviceRegisterError");
                showError(errorResult.error);
            }
        }
    }

    private void gotoNextScreen() {
        Timber.d("gotoNextScreen");

        int devicesCount = AccountDataManager.getInstance().getDevices().size();
        int safeZonesCount = AccountDataManager.getInstance().getSafeZones().size();

        // More than one device with at least one safe zone goes to main, and more than one device
        // with none goes to area creation. One device or fewer goes to invite info whatever the
        // zone count, so 1 device with 3 zones still lands on invite info.
        if (devicesCount > 1) {
            if (safeZonesCount > 0) {
                goToMain();
            } else {
                goToCreateArea();
            }
        } else {
            goToInviteInfo();
        }
    }

    /**
     * Each route opens its target through navigateToClearTop and then finishes this activity, so
     * back does not return here.
     */
    protected void goToMain() {
        navigateToClearTop(MainActivity.class);
        finish();
    }

    protected void goToInviteInfo() {
        navigateToClearTop(FirstRunInviteInfoActivity.class);
        finish();
    }

    protected void goToCreateArea() {
        navigateToClearTop(FirstRunCreateAreaInfoActivity.class);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult");

        // The result is passed to the picker first. The adapter is then refreshed so the ViewPager
        // asks for its pages again and shows whatever photo the picker now holds.
        if (avatarPicker != null) {
            avatarPicker.onActivityResult(requestCode, resultCode, data);
        }
        refreshAdapter();
    }

    @Override
    public void onAvatarClick(int position) {
        if (avatarPicker != null) {
            avatarPicker.pickPhoto();
        }
    }

    @Override
    public void onChanged() {
        Timber.d("onImageChangedListener");
    }

    private void refreshAdapter() {
        Timber.d("refreshAdapter");
        if (avatarAdapter != null) {
            avatarAdapter.notifyDataSetChanged();
        }
    }
}
