/*
 * First step of the lock flow: it collects a PIN, lock message and optional recovery phone for the
 * device named by the udid argument, then opens LockConfirmFragment with those values. One
 * TextWatcher keeps each field's hint visible only while that field is empty. The toolbar's
 * continue item runs submitLockSetup, which checks the PIN length, fills in a default message and
 * navigates with a horizontal slide.
 */
package com.zalrevo.phonenear.android.familysafety.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R.id;
import com.zalrevo.phonenear.android.familysafety.R.layout;
import com.zalrevo.phonenear.android.familysafety.R.menu;
import com.zalrevo.phonenear.android.familysafety.R.string;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseFragment;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.FragmentNavigator;
import com.zalrevo.phonenear.android.familysafety.ui2.KeyboardUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

public class LockFlowFragment extends BaseFragment
{

    private ImageView avatarView;
    private TextView aliasView;
    private EditText pinField;
    private EditText messageField;
    private EditText phoneField;
    private String udid;

    public static LockFlowFragment newInstance(String udid)
    {
        Bundle args = new Bundle();
        args.putString("udid", udid);
        LockFlowFragment fragment = new LockFlowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // No null check on the arguments, so the fragment must come from newInstance.
        udid = getArguments().getString("udid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(layout.fragment_lock_flow, container, false);

        avatarView = (ImageView) rootView.findViewById(id.avatar_image_view);
        aliasView = (TextView) rootView.findViewById(id.lock_flow_alias_text_view);
        pinField = (EditText) rootView.findViewById(id.lock_flow_pin_edit_text);
        messageField = (EditText) rootView.findViewById(id.lock_flow_message_edit_text);
        phoneField = (EditText) rootView.findViewById(id.lock_flow_phone_edit_text);

        // One watcher is shared by all three fields, and any edit recomputes all three hints, not
        // just the edited field's.
        TextWatcher txtWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // For example, typing "12" into the PIN field clears its hint, and deleting both
                // digits restores the four-digit PIN hint; the message and phone hints are
                // refreshed the same way.
                if (pinField.getText().length() > 0)
                {
                    pinField.setHint("");
                } else
                {
                    pinField.setHint(string.lock_flow_insert_four_digit_pin);
                }

                if (messageField.getText().length() > 0)
                {
                    messageField.setHint("");
                } else
                {
                    messageField.setHint(string.lock_flow_lock_message_description);
                }

                if (phoneField.getText().length() > 0)
                {
                    phoneField.setHint("");
                } else
                {
                    phoneField.setHint(string.lock_flow_recovery_phone_contact_description);
                }
            }
        };
        // The watcher is attached before populateViews, which changes only the alias and avatar,
        // so no hint is touched during setup.
        pinField.addTextChangedListener(txtWatcher);
        messageField.addTextChangedListener(txtWatcher);
        phoneField.addTextChangedListener(txtWatcher);

        populateViews();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        AnalyticsManager.getInstance().dispatchEvent("LockSetupView", true, false);
    }

    @Override
    public void setupToolbar()
    {
        new ToolbarBuilder(getActivity())
            .enableBackNavigation()
            .setTitleResource(string.lock_flow_toolbar_title)
            .setMenuResource(menu.menu_fragment_lock_flow)
            .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // Only the continue item is consumed; other items return false.
                    if (item.getItemId() == id.menu_lock_flow_continue)
                    {
                        submitLockSetup();
                        return true;
                    }
                    return false;
                }
            })
            .build();
    }

    private void populateViews()
    {
        DeviceInfo deviceInfo = AccountDataManager.getInstance().getDeviceByUdid(udid);
        // An unknown udid leaves the alias and avatar at their layout defaults while the input
        // fields still work.
        if (deviceInfo != null)
        {
            String alias = deviceInfo.getDisplayName();
            if (alias != null)
                aliasView.setText(alias);

            DeviceViewUtils.bindDeviceAvatar(getActivity(), deviceInfo, avatarView, null);
        }
    }

    private void submitLockSetup()
    {

        // The keyboard is hidden before validation, so it is closed whether or not the PIN check
        // passes.
        KeyboardUtils.hideKeyboard(getActivity());

        String pin = pinField.getText().toString().trim();
        String message = messageField.getText().toString().trim();
        String phone = phoneField.getText().toString().trim();

        // Only length is checked, after trimming: "123" and "1 2" (length 3) are rejected, while
        // "1234" or "12345" pass, since no maximum or digits-only rule is enforced here.
        if (pin.trim().length() < 4)
        {
            new MaterialDialog.Builder(getActivity())
                    .content(string.lock_flow_insert_four_digit_pin)
                    .positiveText(string.ok)
                    .show();

            // Returning keeps the user on this screen with the entered text intact.
            return;
        }

        // A blank message is replaced by the default message resource, so LockConfirmFragment
        // always receives non-empty message text.
        if (TextUtils.isEmpty(message))
        {
            message = getString(string.lock_flow_lock_message_default_message);
        }

        // The phone may be an empty string; LockConfirmFragment then hides its phone row.
        LockConfirmFragment fragment = LockConfirmFragment.newInstance(udid, pin, message, phone);
        // The current fragment is replaced by the confirm step.
        new FragmentNavigator(getActivity()).replaceFragment(fragment, FragmentNavigator.Transition.SLIDE_HORIZONTAL);
    }

}
