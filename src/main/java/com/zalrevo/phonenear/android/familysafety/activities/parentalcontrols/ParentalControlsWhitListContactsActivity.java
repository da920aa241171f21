/*
 * Lets a parent check contacts to add to a device's white list. Check callbacks fill a map keyed
 * by contact id, and every change refreshes the add button label with the current count. Pressing
 * the button turns the selection into WhiteListContact entries and passes them to WhiteListManager
 * with the device id taken from the intent. The screen then closes, or shows a dialog when nothing
 * is selected. Taps on contacts do nothing; only checking counts.
 */
package com.zalrevo.phonenear.android.familysafety.activities.parentalcontrols;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseContactsActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.UIContact;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContact;
import com.zalrevo.phonenear.android.familysafety.managers.WhiteListManager;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParentalControlsWhitListContactsActivity extends BaseContactsActivity
{
    private String deviceUdid;
    private Button addButton;

    /**
     * Keyed by contact id, so checking the same contact twice keeps one entry. Because a HashMap
     * keeps no order, the saved list order is arbitrary.
     */
    private HashMap<String, UIContact> selectedContacts = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental_controls_white_list_contacts);
        AnalyticsManager.getInstance().dispatchEvent("ParentalControlsCallsControlAddContactView", true, false);

        // May be null if the extra is missing; it is passed to WhiteListManager unchanged.
        deviceUdid = getIntent().getStringExtra("EXTRA_DEVICE_UDID");

        addButton = (Button) findViewById(R.id.parental_controls_contacts_add_button);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveWhiteList();
            }
        });
        // Must run after addButton is assigned, since updateAddButtonText dereferences it.
        updateAddButtonText();
    }

    @Override
    public void setupToolbar()
    {
        new ToolbarBuilder(this).setTitleResource(R.string.parental_controls_contacts_toolbar_title)
                                .setMenuResource(R.menu.menu_activity_white_list_contacts)
                                .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
                                {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem)
                                    {
                                        boolean handled = false;
                                        if (menuItem.getItemId() == R.id.action_search)
                                        {
                                            setupSearch(menuItem);
                                            handled = true;
                                        }
                                        return handled;
                                    }
                                }).build();
    }

    @Override
    protected boolean isDetailsEnabled()
    {
        return false;
    }

    @Override
    public void onContactChecked(UIContact contact, boolean checked)
    {
        if (checked)
        {
            // Unchecking removes by the same id, so the map size always equals the number of
            // checked contacts.
            selectedContacts.put(contact.getContactId(), contact);
        }
        else
        {
            selectedContacts.remove(contact.getContactId());
        }
        updateAddButtonText();
    }

    /**
     * Ignored: selection here works only through check callbacks.
     */
    @Override
    public void onContactClicked(UIContact contact)
    {
    }

    private List<WhiteListContact> buildWhiteList()
    {
        List<UIContact> contacts = new ArrayList<>(selectedContacts.values());
        List<WhiteListContact> whiteListContacts = new ArrayList<>();
        for (UIContact contact : contacts)
        {
            WhiteListContact whiteListContact = new WhiteListContact();
            whiteListContact.setName(contact.getDisplayName());
            // Takes the number selected for that contact, giving one white-list entry per contact
            // rather than one per number.
            whiteListContact.setPhoneNumber(contact.getSelectedNumber());
            whiteListContacts.add(whiteListContact);
        }
        return whiteListContacts;
    }

    private void updateAddButtonText()
    {
        int contactCount = selectedContacts.size();
        // An empty selection shows the plain label; with 3 checked, the count 3 is formatted into
        // the "add more" string.
        if (contactCount <= 0)
        {
            addButton.setText(R.string.parental_controls_contacts_add_button);
        }
        else
        {
            addButton.setText(getString(R.string.parental_controls_contacts_add_more_button, contactCount));
        }
    }

    private void saveWhiteList()
    {
        List<WhiteListContact> contacts = buildWhiteList();
        // With nothing selected, a dialog explains this and the screen stays open; otherwise the
        // contacts are saved and the activity finishes.
        if (contacts.size() == 0)
        {
            new MaterialDialog.Builder(this).content(R.string.parental_controls_contacts_no_contacts_selected).positiveText(R.string.ok).show();
        }
        else
        {
            WhiteListManager.getInstance().addContacts(deviceUdid, contacts);
            finish();
        }
    }
}
