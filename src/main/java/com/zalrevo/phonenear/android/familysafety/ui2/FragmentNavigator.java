/*
 * Wraps one activity's support FragmentManager and a single container view so screens can add or
 * swap fragments with one call. Each fragment is tagged with its class's simple name, replacements
 * go on the back stack under that tag, and the optional transition chooses the enter and exit
 * animations. Transactions use commit(), so they run asynchronously and, as that API does, fail if
 * issued after the activity has saved its state.
 */
package com.zalrevo.phonenear.android.familysafety.ui2;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalrevo.phonenear.android.familysafety.R;

public class FragmentNavigator {

    public enum Transition {
        SLIDE_HORIZONTAL
    }

    private final FragmentActivity activity;
    private final int containerId;

    /**
     * Targets the layout's fragment_container view.
     */
    public FragmentNavigator(FragmentActivity activity)
    {
        this(activity, R.id.fragment_container);
    }

    public FragmentNavigator(FragmentActivity activity, @IdRes int containerId)
    {
        super();

        this.activity = activity;
        this.containerId = containerId;
    }

    public void addFragment(Fragment fragment)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // The fragment is added without a back stack entry or animation, so Back does not undo it.
        transaction.add(containerId, fragment, getFragmentTag(fragment));

        transaction.commit();
    }

    /**
     * Two instances of the same class get the same tag, so a lookup by tag returns only one of
     * them and back stack names repeat.
     */
    private String getFragmentTag(Fragment fragment)
    {
        return fragment.getClass().getSimpleName();
    }

    public void replaceFragment(Fragment fragment, Transition transition)
    {
        replaceFragmentAndStack(fragment, transition, true);
    }

    private void replaceFragmentAndStack(Fragment fragment, Transition transition, boolean addToStack)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        applyTransition(transaction, transition);

        transaction.replace(containerId, fragment, getFragmentTag(fragment));
        if (addToStack) {
            // Naming the entry after the tag lets popBackStack unwind to a given screen class by
            // name.
            transaction.addToBackStack(getFragmentTag(fragment));
        }

        transaction.commit();
    }

    private FragmentManager getFragmentManager()
    {
        return activity.getSupportFragmentManager();
    }

    private void applyTransition(FragmentTransaction transaction, Transition transition)
    {
        if (transition != null)
        {
            switch (transition){
                case SLIDE_HORIZONTAL: {
                    // The four animations are, in order, for the entering fragment, the exiting
                    // fragment, and the fragments re-entering and leaving on back navigation. A
                    // null transition skips this and keeps the default animations.
                    transaction.setCustomAnimations(
                            R.anim.enter_from_right,
                            R.anim.exit_to_left,
                            R.anim.enter_from_left,
                            R.anim.exit_to_right
                    );
                    break;
                }
            }
        }
    }
}
