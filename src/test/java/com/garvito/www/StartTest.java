/*
 * Drives two launches on one Device against a freshly seeded backend. The first launch must pass
 * the three-page guide and the login screen before the main screen and its dashboard text appear.
 * After the screens are closed, a second launch must land directly on the main screen.
 */
package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start as Android runs it: the first launch and a later one. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Device device = new Device();

    @Before
    public void backend() {
        // Reseeds the backend before each test, so the driver account and its data always start
        // from the seed.
        TestServer.fresh();
    }

    /** Closes the screens, so that no main screen keeps its chat listeners into the next test. */
    @After
    public void close() {
        device.close();
    }

    @Test
    public void firstLaunchShowsTheGuideThenLoginThenMain_laterLaunchGoesStraightToMain() {
        device.launch();
        GuideActivity guide = device.waitFor(GuideActivity.class, 5000);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        // The start button sits on the last page, index 2 of the three, and the short run lets the
        // page change settle before the tap.
        pager.setCurrentItem(2);
        device.run(300);
        device.tap(R.id.ib_fragment_start);
        LoginActivity login = device.waitFor(LoginActivity.class, 2000);
        assertTrue(guide.isFinishing());

        ((EditText) login.findViewById(R.id.et_account)).setText(TestServer.DRIVER);
        ((EditText) login.findViewById(R.id.et_password)).setText(TestServer.PASSWORD);
        device.tap(R.id.tv_login);
        device.waitFor(MainActivity.class, 15000);
        device.waitFor("the dashboard", 10000, () -> device.screen().contains("好评率"));

        device.close();
        device.launch();
        assertTrue(device.screen(), device.top() instanceof MainActivity);
    }
}
