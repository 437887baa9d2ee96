package net.albetix.aeii.android;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AERAppContextTest {

    @Test
    public void startingTheApplicationStoresThePushUserId() {
        // Robolectric has created AERAppContext from the manifest and run its onCreate.
        assertNotNull(AERAppContext.pushId);
    }
}
