/*
 * Lists device contacts so the user can pick one to invite, or skip the list with the add-manually
 * button. Both a tap on a contact and the button go through openInviteActivity, which logs an
 * analytics event and starts InviteActivity with the contact wrapped as a parcel. Multiple
 * selection is switched off, so check callbacks are ignored and only taps matter. The toolbar
 * offers back navigation and a search item.
 */
package com.zalrevo.phonenear.android.familysafety.activities.invite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseContactsActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.UIContact;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import org.parceler.Parcels;

public class InviteContactActivity extends BaseContactsActivity
{
    /**
     * Bound in onCreate after the layout is set; its listener opens the invite screen with no
     * contact.
     */
    private Button addManuallyButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contact);
        AnalyticsManager.getInstance().dispatchEvent("InviteContactsListView", true, false);

        addManuallyButton = (Button) findViewById(R.id.invite_contact_add_manually_button);
        addManuallyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes null so the invite screen opens through the same path but with no contact
                // chosen from the list.
                openInviteActivity(null);
            }
        });
    }

    @Override
    public void setupToolbar()
    {
        new ToolbarBuilder(this).enableBackNavigation().setTitleResource(R.string.invite_contact_toolbar_title)
                                .setMenuResource(R.menu.menu_activity_invite_contacts).setMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                // Only the search item is handled; any other menu id returns false, so this
                // listener does not consume it.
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

    /**
     * Left empty because this picker acts on taps, which arrive through onContactClicked.
     */
    @Override
    public void onContactChecked(UIContact contact, boolean checked)
    {
    }

    @Override
    public void onContactClicked(UIContact contact)
    {
        openInviteActivity(contact);
    }

    /**
     * Multiple selection is off in this picker, since a single tap opens the invite rather than
     * checking contacts.
     */
    @Override
    protected boolean allowsMultipleSelection()
    {
        return false;
    }

    private void openInviteActivity(UIContact contact)
    {
        AnalyticsManager.getInstance().trackEvent("InviteContactsListEnterManually");
        Intent intent = new Intent(this, InviteActivity.class);
        // The contact is stored under the "CONTACT" key, which InviteActivity must read with the
        // same name.
        intent.putExtra("CONTACT", Parcels.wrap(contact));
        startActivity(intent);
    }
}
