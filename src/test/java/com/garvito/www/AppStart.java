package com.garvito.www;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): runs the app in Robolectric as Android would, from the launcher
 * intent, against the backend named by the hosts file, prints each screen it settles on and saves
 * a PNG of it under target/start/. First launch: the guide, then login as the seed driver, then
 * the main screen; then a later launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final Device device = new Device();

    @Test
    public void start() throws Exception {
        device.launch();
        device.run(3000);
        show("1-first-launch");
        if (device.top() instanceof GuideActivity) {
            ViewPager pager = device.top().findViewById(R.id.vp_guide);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            device.run(300);
            device.tap(R.id.ib_fragment_start);
            show("2-after-guide");
            ((EditText) device.find(R.id.et_account)).setText(System.getProperty("start.account", TestServer.DRIVER));
            ((EditText) device.find(R.id.et_password)).setText(System.getProperty("start.password", TestServer.PASSWORD));
            device.tap(R.id.tv_login);
            device.run(6000);
            show("3-after-login");
        }
        device.close();
        device.launch();
        device.run(3000);
        show("4-later-launch");
    }

    private void show(String name) throws Exception {
        File png = device.png(new File("target/start/" + name + ".png"));
        System.out.println(name + ": " + device.screen() + "\n  (" + png.getPath() + ")");
    }
}
