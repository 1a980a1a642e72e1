package com.d6.lib.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.d6.lib.AppHarness;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.adapters.MainPagerAdapter;

/** What the user does on the tabs of the main screen: opens a tab, and sees what a tab or screen started. */
public abstract class MainScreenTabs extends AppHarness {

    /** Taps the action bar tab that shows the given fragment, and returns the fragment once its view is up. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T openTab(MainActivity main, Class<T> cls) {
        MainPagerAdapter adapter = main.getMainPagerAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getFragmentName(i).equals(cls.getName())) {
                main.getSupportActionBar().setSelectedNavigationItem(i);
                final int position = i;
                waitUntil("the " + cls.getSimpleName() + " tab", () -> adapter.getFragment(position) != null
                        && adapter.getFragment(position).getView() != null);
                return (T) adapter.getFragment(position);
            }
        }
        fail("no " + cls.getSimpleName() + " tab on the main screen");
        return null;
    }

    /** The intent the activity started last (carried out by the device, not here). */
    protected static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started by " + activity.getClass().getSimpleName(), intent);
        return intent;
    }

    /** The base URL the app reaches the server replacements under. */
    protected String base() {
        return app().getString(com.d6.lib.R.string.server_base_url);
    }
}
