/*
 * Shows either favorite contacts or address-book contacts in a RecyclerView, with the mode and
 * selection options fixed by argument flags from newInstance. The host BaseContactsActivity
 * supplies the contact lists to ContactsAdapter and receives every click and check event. Loading
 * and searching go through LoaderManager: each request restarts a loader by id, onCreateLoader
 * picks a ContactsLoaders query from that id and an optional search string, and the finished
 * cursor is swapped into the adapter. Loads first show the matching empty view, and the list
 * becomes visible only when a cursor with rows arrives.
 */
package com.zalrevo.phonenear.android.familysafety.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrevo.phonenear.android.familysafety.R.id;
import com.zalrevo.phonenear.android.familysafety.R.layout;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseContactsActivity;
import com.zalrevo.phonenear.android.familysafety.adapters.ContactsAdapter;
import com.zalrevo.phonenear.android.familysafety.datamodel.UIContact;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseFragment;
import com.zalrevo.phonenear.android.familysafety.ui2.ContactsLoaders;

public class ContactsListFragment extends BaseFragment implements ContactsAdapter.ContactCheckedListener, ContactsAdapter.ContactClickListener
{
    protected BaseContactsActivity host;
    protected RecyclerView recyclerView;
    protected View favoritesEmptyView;
    protected View addressBookEmptyView;

    protected ContactsAdapter adapter;

    protected boolean favoritesOnly;
    protected boolean allowMultiple;
    protected boolean fetchPhoneNumbers;
    protected boolean fetchEmails;

    protected boolean favoritesFirst;

    /**
     * Only true flags are written, each as the string "true"; onCreate tests key presence alone,
     * so false flags are simply absent.
     */
    public static ContactsListFragment newInstance(boolean favoritesOnly, boolean allowMultiple, boolean fetchPhoneNumbers, boolean fetchEmails)
    {
        Bundle args = new Bundle();
        if (favoritesOnly)  args.putString("EXTRA_FAVORITES_ONLY", "true");
        if (allowMultiple)  args.putString("EXTRA_ALLOW_MULTIPLE_SELECTION", "true");
        if (fetchPhoneNumbers)  args.putString("EXTRA_FETCH_PHONE_NUMBERS", "true");
        if (fetchEmails)  args.putString("EXTRA_FETCH_EMAILS", "true");

        ContactsListFragment instance = new ContactsListFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            host = (BaseContactsActivity) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must be BaseContactsActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance or be given arguments some other way.
        favoritesOnly = getArguments().containsKey("EXTRA_FAVORITES_ONLY");
        allowMultiple = getArguments().containsKey("EXTRA_ALLOW_MULTIPLE_SELECTION");
        fetchPhoneNumbers = getArguments().containsKey("EXTRA_FETCH_PHONE_NUMBERS");
        fetchEmails = getArguments().containsKey("EXTRA_FETCH_EMAILS");

        // favoritesFirst always starts equal to favoritesOnly and is passed on to
        // adapter.setFilterSelected.
        favoritesFirst = favoritesOnly;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(layout.fragment_contacts_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(id.contacts_list_recycler_view);
        favoritesEmptyView = rootView.findViewById(id.contacts_list_favorites_empty_container);
        addressBookEmptyView = rootView.findViewById(id.contacts_list_address_book_empty_container);

        // Runs after the views are found, because setupRecyclerView both configures recyclerView
        // and triggers the first load, which sets visibilities.
        setupRecyclerView();

        return rootView;
    }

    @Override
    public void setupToolbar()
    {
        // nothing to do here
    }

    /**
     * Routes the query by mode: favorites searches restart loader 2, address-book searches restart
     * loader 4.
     */
    public void searchContacts(String query)
    {
        if (favoritesOnly)
        {
            searchFavorites(query);
        } else
        {
            searchAddressBook(query);
        }
    }

    protected void setupRecyclerView()
    {
        adapter = new ContactsAdapter(getActivity(), host.getFavoriteContacts(), host
            .getAddressBookContacts());
        adapter.setShowDetails(true);
        adapter.setFilterSelected(favoritesFirst);
        adapter.setSelectionMode(allowMultiple);
        adapter.setLoadEmails(fetchEmails);
        adapter.setLoadPhoneNumbers(fetchPhoneNumbers);
        adapter.setOnContactClickListener(this);
        adapter.setOnContactCheckedListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The first load starts as soon as the adapter is attached, so results swap into an
        // adapter that already exists.
        loadContacts();
    }

    protected void loadContacts()
    {
        if (favoritesOnly)
        {
            loadFavorites();
        } else
        {
            loadAddressBook();
        }
    }

    protected void loadFavorites()
    {
        // The list is hidden and the favorites empty view shown until onCursorLoaded sees at least
        // one row.
        setViewVisibilities(View.GONE, View.VISIBLE, View.GONE);

        Bundle args = new Bundle();

        // restartLoader discards any existing loader with id 3 and builds a new one through
        // onCreateLoader, so each call reloads fresh data.
        getLoaderManager().restartLoader(3, args, loaderCallbacks);
    }

    protected void searchFavorites(String query)
    {
        Bundle args = new Bundle();
        args.putString("EXTRA_SEARCH_QUERY", query);

        // Unlike the load methods, searches leave visibilities alone, so a search returning zero
        // rows keeps the list visible with an empty adapter.
        getLoaderManager().restartLoader(2, args, loaderCallbacks);
    }

    protected void loadAddressBook()
    {
        // Same pattern as loadFavorites, but shows the address-book empty view and uses loader id
        // 5, which reaches the default branch.
        setViewVisibilities(View.GONE, View.GONE, View.VISIBLE);

        Bundle args = new Bundle();

        getLoaderManager().restartLoader(5, args, loaderCallbacks);
    }

    protected void searchAddressBook(String query)
    {
        Bundle args = new Bundle();
        args.putString("EXTRA_SEARCH_QUERY", query);

        getLoaderManager().restartLoader(4, args, loaderCallbacks);
    }

    protected void setViewVisibilities(int recyclerVis, int favoritesEmptyVis,
                                       int addressBookEmptyVis)
    {
        recyclerView.setVisibility(recyclerVis);
        favoritesEmptyView.setVisibility(favoritesEmptyVis);
        addressBookEmptyView.setVisibility(addressBookEmptyVis);
    }

    /**
     * All four loader ids share these callbacks and feed the same adapter, so whichever cursor
     * arrives last is the one displayed.
     */
    protected LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks
            = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            onCursorLoaded(loader, data);
        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor data)
        {
            // With 0 rows the visibilities set by the load method stay in place and the empty view
            // remains; with, say, 5 rows the list is shown and both empty views hidden. The cursor
            // is swapped in either case.
            if (data.getCount() > 0)
            {
                setViewVisibilities(View.VISIBLE, View.GONE, View.GONE);
            }
            adapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
            // Dropping the cursor on reset keeps the adapter from reading data the loader is about
            // to close.
            adapter.swapCursor(null);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            Loader<Cursor> loader = null;
            // Load requests pass an empty Bundle, so the query is null for them; only the search
            // methods set it.
            String searchQuery = (args == null) ? null : args
                    .getString("EXTRA_SEARCH_QUERY");

            // 1 and 3: favorites, 2: favorites search, 4: address book search, anything else: address book
            switch (id)
            {
                case 1:
                case 3:
                    loader = ContactsLoaders.createFavoritesLoader(getContext());
                    break;

                case 2:
                    // A null or empty query falls back to the full favorites loader, so clearing
                    // the search box, for example passing "", reloads all favorites.
                    if (!TextUtils.isEmpty(searchQuery))
                    {
                        loader = ContactsLoaders.createFavoritesSearchLoader(getContext(), searchQuery);
                    } else
                    {
                        loader = ContactsLoaders.createFavoritesLoader(getContext());
                    }
                    break;

                case 4:
                    // Same fallback for the address book: an empty query restarts loader 4 but
                    // loads the unfiltered address book.
                    if (!TextUtils.isEmpty(searchQuery))
                    {
                        loader = ContactsLoaders.createAddressBookSearchLoader(getContext(), searchQuery);
                    } else
                    {
                        loader = ContactsLoaders.createAddressBookLoader(getContext());
                    }
                    break;

                default:
                    loader = ContactsLoaders.createAddressBookLoader(getContext());
                    break;
            }

            return loader;
        }
    };

    @Override
    public void onContactClicked(UIContact contact)
    {
        // Clicks and checks are not handled here but forwarded unchanged to the host activity.
        host.onContactClicked(contact);
    }

    @Override
    public void onContactChecked(UIContact contact, boolean selected)
    {
        host.onContactSelected(contact, selected);
    }
}
