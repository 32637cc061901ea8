/*
 * Checks that the main screen starts with four tab fragments, with only the home one visible, and
 * that clicking the user tab swaps which fragment is visible. The find helper picks each fragment
 * out of the manager's list by type and fails the test by name when one is missing.
 */
package com.jalribex.limicampus;

import android.support.v4.app.Fragment;

import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.fragment.FragmentAround;
import com.jalribex.limicampus.fragment.FragmentHome;
import com.jalribex.limicampus.fragment.FragmentMessage;
import com.jalribex.limicampus.fragment.FragmentUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppHarness {

    @Test
    public void startsOnHomeWithFourTabsAndSwitches() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Exactly four fragments must be attached at startup, because tab switching is checked
        // through isVisible on fragments that are already added.
        assertEquals(4, fragments.size());
        Fragment home = find(fragments, FragmentHome.class);
        Fragment user = find(fragments, FragmentUser.class);
        // These two calls are made only for their check, which throws if that tab's fragment is
        // absent.
        find(fragments, FragmentAround.class);
        find(fragments, FragmentMessage.class);
        assertTrue(home.isVisible());
        assertFalse(user.isVisible());

        // Clicking the tab view drives the same switch a user's tap does; waitFor then lets it
        // take effect before visibility is read.
        activity.findViewById(R.id.tab_user).performClick();
        waitFor(() -> true);
        assertTrue(user.isVisible());
        assertFalse(home.isVisible());
    }

    /**
     * Returns the first fragment that is an instance of type, subclasses included, and throws an
     * AssertionError naming the missing tab instead of returning null.
     */
    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }
}
