package com.garvito.www;

import com.activeandroid.ActiveAndroid;

/**
 * The app's Application for tests: Robolectric ends every test with onTerminate, where MyApp
 * exits the process (a device never calls it); here it only closes the database.
 */
public class TestApp extends MyApp {
    @Override
    public void onTerminate() {
        ActiveAndroid.dispose();
    }
}
