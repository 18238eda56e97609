/*
 * Checks that only toggle() and clicks report to OnToggleChanged, while setToggleOn and
 * setToggleOff change the state silently.
 */
package com.cylelio.www.widget.togglebutton;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToggleButtonTest {

    /** Settings shows the saved state silently and saves only what toggle() reports. */
    @Test
    public void onlyToggleReportsTheNewState() {
        Application app = RuntimeEnvironment.getApplication();
        ToggleButton button = new ToggleButton(app);
        final List<Boolean> reported = new ArrayList<Boolean>();
        button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                reported.add(on);
            }
        });
        button.setToggleOn();
        assertEquals(0, reported.size());
        button.toggle();
        button.toggle();
        button.setToggleOff();
        button.performClick();
        // Trace: silent on, toggle off (false), toggle on (true), silent off, click on (true); so
        // a click toggles and reports.
        assertEquals(3, reported.size());
        assertEquals(false, reported.get(0));
        assertEquals(true, reported.get(1));
        assertEquals(true, reported.get(2));
    }
}
