package com.solsatra.android2d.iap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solsatra.android2d.iap.utils.XPlayer;
import com.solsatra.stubs.IapServerStandIn;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the server stand-in and the library as a game does; helpers to wait for the library's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class IapTestBase {
    protected Activity activity;

    @Before
    public void startLibrary() {
        IapServerStandIn.start();
        IapServerStandIn.reset();
        XPlayer.responseFormat = "";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        init(false, false);
    }

    /** IAPLib.Init as a game calls it, with the limitation warning and CRM mode as given. */
    protected void init(boolean limitationWarning, boolean crmMode) {
        IAPLib.Init(activity, false, "game", false, false, 0, limitationWarning, "none", false, false, true, false, 0, false, true, true, false, false, crmMode);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    protected static void waitForResult(int result) throws Exception {
        waitFor(() -> IAPLib.getResult() == result);
    }

    protected static void loadFeed() throws Exception {
        IAPLib.GetFeed();
        waitForResult(10);
    }
}
