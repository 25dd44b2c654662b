package com.talvenix.weightlost;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests that run the app in Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @After
    public void destroyParse() {
        ParseReset.destroy();
    }
}
