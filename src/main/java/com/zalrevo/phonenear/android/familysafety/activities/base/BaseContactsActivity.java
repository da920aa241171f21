package com.zalrevo.phonenear.android.familysafety.activities.base;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.UIContact;
import com.zalrevo.phonenear.android.familysafety.ui.ContactsListFragment;

import java.util.HashMap;

/**
 * Base of the contact-picking screens: hosts a ContactsListFragment of the address book in the
 * fragment_container of the screen's layout, searches it from the toolbar and hands taps and
 * selections to the screen.
 */
public abstract class BaseContactsActivity extends BaseActivity {

    private final HashMap<String, UIContact> favoriteContacts = new HashMap<>();
    private final HashMap<String, UIContact> addressBookContacts = new HashMap<>();

    private ContactsListFragment contactsFragment;

    public abstract void onContactClicked(UIContact contact);

    public abstract void onContactChecked(UIContact contact, boolean checked);

    /**
     * Whether contacts can be checked (several at once); when not, a tap picks one contact.
     */
    protected boolean allowsMultipleSelection() {
        return true;
    }

    /**
     * Whether the e-mails of the contacts are loaded besides their numbers.
     */
    protected boolean isDetailsEnabled() {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        contactsFragment = (ContactsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (contactsFragment == null) {
            contactsFragment = ContactsListFragment.newInstance(false, allowsMultipleSelection(), true, isDetailsEnabled());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, contactsFragment).commit();
        }
    }

    public HashMap<String, UIContact> getFavoriteContacts() {
        return favoriteContacts;
    }

    public HashMap<String, UIContact> getAddressBookContacts() {
        return addressBookContacts;
    }

    public void onContactSelected(UIContact contact, boolean selected) {
        onContactChecked(contact, selected);
    }

    /**
     * Turns the toolbar's search item into a search field that filters the list as the user
     * types.
     */
    protected void setupSearch(MenuItem item) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        if (searchView == null) {
            searchView = new SearchView(this);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            MenuItemCompat.setActionView(item, searchView);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                contactsFragment.searchContacts(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                contactsFragment.searchContacts(query);
                return true;
            }
        });
        MenuItemCompat.expandActionView(item);
    }
}
