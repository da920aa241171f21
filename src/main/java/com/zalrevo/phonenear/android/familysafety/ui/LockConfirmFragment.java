/*
 * Second step of the lock flow: it shows the device and the PIN, message and recovery phone chosen
 * earlier, then sends the lock. Values arrive through newInstance arguments and are read in
 * onCreate; onCreateView finds the views and fills them from the device that AccountDataManager
 * returns for the udid. The toolbar's confirm item opens a password check, and only a successful
 * check sends an AccountUpdateRequest, whose listener toggles loading, reports the outcome and on
 * success closes the activity.
 */
package com.zalrevo.phonenear.android.familysafety.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevo.phonenear.android.familysafety.R.id;
import com.zalrevo.phonenear.android.familysafety.R.layout;
import com.zalrevo.phonenear.android.familysafety.R.menu;
import com.zalrevo.phonenear.android.familysafety.R.string;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeFeature;
import com.zalrevo.phonenear.android.familysafety.dialogs.PasswordDialog;
import com.zalrevo.phonenear.android.familysafety.dialogs.PricePlanUpgradePopup;
import com.zalrevo.phonenear.android.familysafety.g.account.AccountUpdateRequest;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseFragment;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

public class LockConfirmFragment extends BaseFragment
{
    private TextView aliasView;
    private ImageView avatarView;
    private TextView titleView;
    private EditText pinField;
    private EditText messageField;
    private EditText phoneField;
    private LinearLayout phoneContainer;

    private String udid;

    private String lockPin;
    private String lockMessage;
    private String recoveryPhone;

    /**
     * Each value is stored under its own argument key and may be null; onCreate reads them back
     * under the same keys.
     */
    public static LockConfirmFragment newInstance(String udid, String pin, String message, String recoveryPhone)
    {
        Bundle args = new Bundle();
        args.putString("udid", udid);
        args.putString("lock_pin", pin);
        args.putString("lock_message", message);
        args.putString("recovery_phone_contact", recoveryPhone);

        LockConfirmFragment fragment = new LockConfirmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments all four fields stay null, and populateViews then finds no device for
        // a null udid unless AccountDataManager returns one.
        if (getArguments() != null)
        {
            udid = getArguments().getString("udid");
            lockPin = getArguments().getString("lock_pin");
            lockMessage = getArguments().getString("lock_message");
            recoveryPhone = getArguments().getString("recovery_phone_contact");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        AnalyticsManager.getInstance().dispatchEvent("LockConfirmationView", true, false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(layout.fragment_lock_flow_confirm, container, false);

        avatarView = (ImageView) rootView.findViewById(id.avatar_image_view);
        aliasView = (TextView) rootView.findViewById(id.lock_flow_confirm_alias_text_view);
        titleView = (TextView) rootView.findViewById(id.lock_flow_confirm_title_text_view);
        phoneContainer = (LinearLayout) rootView.findViewById(id.lock_flow_confirm_phone_container);
        pinField = (EditText) rootView.findViewById(id.lock_flow_confirm_pin_edit_text);
        messageField = (EditText) rootView.findViewById(id.lock_flow_confirm_message_edit_text);
        phoneField = (EditText) rootView.findViewById(id.lock_flow_confirm_phone_edit_text);

        populateViews();

        return rootView;
    }

    private void populateViews()
    {
        // If no device matches the udid, every view keeps its layout default, including the phone
        // container's visibility.
        DeviceInfo deviceInfo = AccountDataManager.getInstance().getDeviceByUdid(udid);
        if (deviceInfo != null)
        {
            String alias = deviceInfo.getDisplayName();
            if (alias != null)
            {
                // The title string resource takes the alias as a format argument and is rendered
                // as HTML, so markup in the resource becomes styled text.
                titleView.setText(Html.fromHtml(getString(string.lock_flow_confirm_title, alias)));
                aliasView.setText(alias);
            }

            if (lockPin != null)
                pinField.setText(lockPin);

            if (lockMessage != null)
                messageField.setText(lockMessage);

            // A null or empty recovery phone hides its row with INVISIBLE, which unlike GONE keeps
            // the row's space in the layout.
            if (!TextUtils.isEmpty(recoveryPhone))
                phoneField.setText(recoveryPhone);
            else
                phoneContainer.setVisibility(View.INVISIBLE);

            DeviceViewUtils.bindDeviceAvatar(getActivity(), deviceInfo, avatarView, null);
        }
    }

    @Override
    public void setupToolbar()
    {
        new ToolbarBuilder(getActivity())
            .enableBackNavigation()
            .setTitleResource(string.lock_flow_toolbar_title)
            .setMenuResource(menu.menu_fragment_lock_flow_confirm)
            .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // Only the confirm item is consumed; any other item returns false so default
                    // menu handling can still apply.
                    if (item.getItemId() == id.menu_lock_flow_confirm)
                    {
                        confirmLock();
                        return true;
                    }
                    return false;
                }
            })
            .build();
    }

    private void confirmLock()
    {
        // The lock is sent only after the password check succeeds; cancelling leaves the screen
        // unchanged with nothing sent.
        PasswordDialog.checkPassword(getActivity(), true, new PasswordDialog.PasswordCallback()
        {
            @Override
            public void onCancel()
            {
                // do nothing
            }

            @Override
            public void onSuccess()
            {
                sendLockRequest();
            }
        });
    }

    private void sendLockRequest()
    {
        // Every callback turns loading off first, so the indicator is cleared whatever the
        // outcome.
        AccountUpdateRequest.AccountUpdateListener updateListener = new AccountUpdateRequest.AccountUpdateListener()
        {
            @Override
            public void onSuccess()
            {
                setLoading(false);
                // The response can arrive after the fragment has left its activity, so the toast
                // and finish run only while an activity is still attached.
                if (getActivity() != null)
                {
                    Toast.makeText(getActivity(), string.lock_flow_lock_request_success, Toast.LENGTH_LONG).show();
                    // Finishing the host activity ends the whole lock flow, including the earlier
                    // LockFlowFragment step.
                    getActivity().finish();
                }

                AnalyticsManager.getInstance().trackEvent("LockSuccess");
            }

            @Override
            public void onSessionExpired()
            {
                setLoading(false);
                if (getActivity() != null)
                    PricePlanUpgradePopup.show(getActivity(), string.upgrade_price_plan_popup_phone_security, PricePlanUpgradeFeature.LOCK);

                AnalyticsManager.getInstance().trackEvent("LockFeatureErrorFeatureLocked");
            }

            @Override
            public void onError(ErrorType error)
            {
                setLoading(false);
                // createDialog from BaseFragment presents the error; unlike the other callbacks it
                // runs without an activity check.
                createDialog(error);

                AnalyticsManager.getInstance().trackEvent("LockError");
            }
        };

        // The request carries the values from the arguments, held in the fields set by onCreate,
        // not the current EditText text. Loading is switched on right after execute starts the
        // request.
        new AccountUpdateRequest(getActivity(), udid, lockPin, lockMessage, recoveryPhone, updateListener).execute(this);
        setLoading(true);
    }
}
