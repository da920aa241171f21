/*
 * Main signed-in screen: a ViewPager of tab fragments bound to a TabLayout, with four tabs, or
 * five when the parental controls flag is on. onCreate reads the flag once into
 * hasParentalControls. getCount, getItem, setupTabs and onPageSelected all branch on it, so their
 * position tables must stay in step: the parental controls page sits at index 2 and pushes areas
 * and settings down by one. TabsPagerAdapter calls showTab on the fragment that becomes primary
 * and hideTab on the one before it. DialogController is started on resume, dismissed on pause and
 * given every activity result.
 */
package com.zalrevo.phonenear.android.familysafety.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseSessionActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.dialogs.DialogController;
import com.zalrevo.phonenear.android.familysafety.intentservices.location.LocationRequestIntentService;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseTabFragment;
import com.zalrevo.phonenear.android.familysafety.ui.fragments.AreaFragment;
import com.zalrevo.phonenear.android.familysafety.ui.fragments.FamilyFragment;
import com.zalrevo.phonenear.android.familysafety.ui.fragments.MapFragment;
import com.zalrevo.phonenear.android.familysafety.ui.fragments.ParentalControlsFragment;
import com.zalrevo.phonenear.android.familysafety.ui.fragments.SettingsFragment;
import com.zalrevo.phonenear.android.familysafety.ui2.KeyboardUtils;
import com.zalrevo.phonenear.android.familysafety.util.DrawableUtils;
import com.zalrevo.phonenear.android.familysafety.util.FeatureFlags;
import timber.log.Timber;

public class MainActivity extends BaseSessionActivity implements ViewPager.OnPageChangeListener
{
    private DialogController dialogController;
    /**
     * Set in onCreate before the adapter is built; the adapter's page count and order depend on
     * it, so it must not change while the pager is alive.
     */
    private boolean hasParentalControls;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabsPagerAdapter pagerAdapter;

    @Override
    public void setupToolbar()
    {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        hasParentalControls = FeatureFlags.isParentalControlsEnabled(this);
        dialogController = new DialogController(this);

        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.main_view_pager);
        viewPager.setAdapter(pagerAdapter);
        // With five pages, position 0 has four pages to its right, so a limit of 4 covers them
        // all; adding a sixth tab would need a higher limit.
        viewPager.setOffscreenPageLimit(4); // ensure all fragments stay in memory
        viewPager.addOnPageChangeListener(this);

        tabLayout = (TabLayout) findViewById(R.id.main_tabs);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager creates one tab per adapter page, so setupTabs must run after it, or
        // getTabAt would return null.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter.setupTabs(tabLayout);

        // Analytics events
        AnalyticsManager.getInstance().dispatchEvent("AppStart", false, true);
        AnalyticsManager.getInstance().dispatchEvent("AppSignedInUxStart", false, true);

        // Runs on every creation, including recreation after a configuration change.
        LocationRequestIntentService.startLocationRequest(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        dialogController.start();
        // An account data refresh is requested on every resume, not only the first.
        AccountDataManager.getInstance().requestRefresh();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with dialogController.start() in onResume.
        dialogController.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches dialogController, whatever its request code.
        dialogController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageSelected(int position)
    {
        Timber.d("onPageSelected:%d", position);

        // The two tables map page positions to analytics screen events and must match getItem;
        // with parental controls, position 2 is that page, and areas and settings are 3 and 4, not
        // 2 and 3.
        if(hasParentalControls)
        {
            switch(position)
            {
                case 0:
                    AnalyticsManager.getInstance().dispatchEvent("MapView", true, false);
                    break;
                case 1:
                    AnalyticsManager.getInstance().dispatchEvent("DeviceListView", true, false);
                    break;
                case 2:
                    AnalyticsManager.getInstance().dispatchEvent("ParentalControlsShow", true, false);
                    break;
                case 3:
                    AnalyticsManager.getInstance().dispatchEvent("SafezonesListView", true, false);
                    break;
                case 4:
                    AnalyticsManager.getInstance().dispatchEvent("DeviceSettingsView", true, false);
                    break;
            }
        }
        else
        {
            switch(position)
            {
                case 0:
                    AnalyticsManager.getInstance().dispatchEvent("MapView", true, false);
                    break;
                case 1:
                    AnalyticsManager.getInstance().dispatchEvent("DeviceListView", true, false);
                    break;
                case 2:
                    AnalyticsManager.getInstance().dispatchEvent("SafezonesListView", true, false);
                    break;
                case 3:
                    AnalyticsManager.getInstance().dispatchEvent("DeviceSettingsView", true, false);
                    break;
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // do nothing
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Hiding the keyboard once a swipe settles stops a keyboard opened on one page from
        // staying up over the next.
        if(state == ViewPager.SCROLL_STATE_IDLE)
        {
            KeyboardUtils.hideKeyboard(this, viewPager);
        }
    }

    private class TabsPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * The fragment that last got showTab; null until the first attached page becomes primary.
         */
        private BaseTabFragment currentFragment;

        public TabsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            super.setPrimaryItem(container, position, object);

            // setPrimaryItem is called repeatedly for the same page, so tabs switch only when the
            // page actually changes, and once the page is attached (the first call comes before
            // finishUpdate commits it).
            if(object != currentFragment && ((Fragment) object).isAdded())
            {
                Timber.d("setPrimaryItem: %s - setting current fragment", object.getClass().getSimpleName());

                if(currentFragment != null)
                {
                    // The previous page is hidden before the new one is shown, so hideTab and
                    // showTab calls alternate as pages change.
                    currentFragment.hideTab();
                }

                // The cast holds because getItem only builds BaseTabFragment subclasses.
                currentFragment = (BaseTabFragment) object;
                currentFragment.showTab();
            }
            else
            {
                Timber.d("setPrimaryItem: %s - ignored", object.getClass().getSimpleName());
            }
        }

        /**
         * Must run after setupWithViewPager has created the tabs, and its icon order must match
         * getItem's page order.
         */
        public void setupTabs(TabLayout tabLayout)
        {
            if(hasParentalControls)
            {
                // Icons are tinted with a color state list, so their color follows each tab's
                // selected state.
                tabLayout.getTabAt(0)
                         .setCustomView(R.layout.view_tab_item)
                         .setIcon(DrawableUtils.getTintedDrawableWithStateList(MainActivity.this, R.drawable.ic_map, R.color.tabs_color_state_list))
                         .select();
                tabLayout.getTabAt(1)
                         .setCustomView(R.layout.view_tab_item)
                         .setIcon(DrawableUtils.getTintedDrawableWithStateList(MainActivity.this, R.drawable.ic_family, R.color.tabs_color_state_list));
                tabLayout.getTabAt(2)
                         .setCustomView(R.layout.view_tab_item)
                         .setIcon(DrawableUtils.getTintedDrawableWithStateList(MainActivity.this, R.drawable.ic_parental_controls_off, R.color.tabs_color_state_list));
                tabLayout.getTabAt(3)
                         .setCustomView(R.layout.view_tab_item)
                         .setIcon(DrawableUtils.getTintedDrawableWithStateList(MainActivity.this, R.drawable.ic_area, R.color.tabs_color_state_list));
                tabLayout.getTabAt(4)
                         .setCustomView(R.layout.view_tab_item)
                         .setIcon(DrawableUtils.getTintedDrawableWithStateList(MainActivity.this, R.drawable.ic_settings, R.color.tabs_color_state_list));
            }
            else
            {
                tabLayout.getTabAt(0)
                         .setCustomView(R.layout.view_tab_item)
                         .setIcon(DrawableUtils.getTintedDrawableWithStateList(MainActivity.this, R.drawable.ic_map, R.color.tabs_color_state_list))
                         .select();
                tabLayout.getTabAt(1)
                         .setCustomView(R.layout.view_tab_item)
                         .setIcon(DrawableUtils.getTintedDrawableWithStateList(MainActivity.this, R.drawable.ic_family, R.color.tabs_color_state_list));
                tabLayout.getTabAt(2)
                         .setCustomView(R.layout.view_tab_item)
                         .setIcon(DrawableUtils.getTintedDrawableWithStateList(MainActivity.this, R.drawable.ic_area, R.color.tabs_color_state_list));
                tabLayout.getTabAt(3)
                         .setCustomView(R.layout.view_tab_item)
                         .setIcon(DrawableUtils.getTintedDrawableWithStateList(MainActivity.this, R.drawable.ic_settings, R.color.tabs_color_state_list));
            }
            // Marks the first tab's custom view selected directly as well, so its tinted icon
            // shows the selected state from the start.
            tabLayout.getTabAt(0).getCustomView().setSelected(true);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Stays null for a position outside the table; positions come from getCount, so they
            // are 0-4 or 0-3.
            BaseTabFragment fragment = null;

            if(hasParentalControls)
            {
                switch(position)
                {
                    case 0:
                        fragment = MapFragment.newInstance();
                        break;
                    case 1:
                        fragment = FamilyFragment.newInstance();
                        break;
                    case 2:
                        fragment = ParentalControlsFragment.newInstance();
                        break;
                    case 3:
                        fragment = AreaFragment.newInstance();
                        break;
                    case 4:
                        fragment = SettingsFragment.newInstance();
                        break;
                }
            }
            else
            {
                switch(position)
                {
                    case 0:
                        fragment = MapFragment.newInstance();
                        break;
                    case 1:
                        fragment = FamilyFragment.newInstance();
                        break;
                    case 2:
                        fragment = AreaFragment.newInstance();
                        break;
                    case 3:
                        fragment = SettingsFragment.newInstance();
                        break;
                }
            }

            return fragment;
        }

        @Override
        public int getCount()
        {
            // Must equal the number of cases in getItem and of tabs set up in setupTabs.
            return hasParentalControls ? 5 : 4;
        }
    }
}
