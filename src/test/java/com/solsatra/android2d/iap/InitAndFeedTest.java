/*
 * Tests that IAPLib.Init marks itself done, makes a four-character unlock code and takes the
 * device language. It also tests that GetFeed moves the result from 9 while loading to 10 when the
 * catalogue arrives, or to 11 with an error when the server is down.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.solsatra.stubs.IapServerStandIn;

import java.util.Locale;

import org.junit.Test;

public class InitAndFeedTest extends IapTestBase {

    @Test
    public void initStoresTheUnlockCodeAndKeepsItOnANewStart() {
        assertTrue(IAPLib.isInitializeDone());
        String unlockCode = IAPLib.getUnlockCode();
        assertEquals(4, unlockCode.length());
        assertEquals(Locale.getDefault().getLanguage().toLowerCase(Locale.US), IAPLib.getLanguage());
        // A second init keeps the stored unlock code.
        init(false, false);
        assertEquals(unlockCode, IAPLib.getUnlockCode());
    }

    @Test
    public void getFeedLoadsTheCatalogueOfTheDemoCode() throws Exception {
        IAPLib.GetFeed();
        assertEquals(9, IAPLib.getResult());
        waitForResult(10);
        assertEquals(0, IAPLib.getError());
        assertEquals(4, IAPLib.GetItemNumber());
        assertTrue(IAPLib.CheckVBGamerAvailable());
    }

    @Test
    public void getFeedWithTheServerDownGivesResult11() throws Exception {
        IapServerStandIn.stop();
        try {
            IAPLib.GetFeed();
            waitForResult(11);
            assertNotEquals(0, IAPLib.getError());
        } finally {
            // Restarted in finally so later tests have a server.
            IapServerStandIn.start();
        }
    }
}
