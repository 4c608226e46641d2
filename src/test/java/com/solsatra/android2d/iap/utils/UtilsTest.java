package com.solsatra.android2d.iap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.IapTestBase;
import com.solsatra.stubs.IapServerStandIn;

import org.junit.Test;

public class UtilsTest extends IapTestBase {

    @Test
    public void xxteaRoundTripsEveryLengthAndRefusesAnotherKey() {
        String data = "";
        for (int i = 0; i < 10; i++) {
            assertEquals(data, XXTEA.DecryptString(XXTEA.EncryptString(data, "key"), "key"));
            data += (char) ('a' + i);
        }
        assertEquals("", XXTEA.DecryptString(XXTEA.EncryptString("coins_100", "key"), "other"));
    }

    @Test
    public void crmAnswerHashNeedsTheKeyAndTheNonce() {
        String hash = SUtils.getMD5String("{}" + "n1" + "k");
        assertTrue(CRMUtils.CheckMD5Hash("{}", hash, "n1", "k"));
        assertFalse(CRMUtils.CheckMD5Hash("{}", hash, "n2", "k"));
        assertFalse(CRMUtils.CheckMD5Hash("{}", hash, "n1", null));
        assertFalse(CRMUtils.CheckMD5Hash("{}", "", "n1", "k"));
        assertEquals("a%20b%2A~", CRMUtils.EncodeUrlRFC3986("a b*~"));
    }

    @Test
    public void countDownIsTheTimeToThePromoEnd() {
        assertEquals(60000, SUtils.computeCountDownTime("2026-01-01 00:01:00", "2026-01-01 00:00:00"));
        assertEquals(-2000, SUtils.computeCountDownTime("soon", "2026-01-01 00:00:00"));
    }

    @Test
    public void getFeedWithoutADemoCodeGivesError15() {
        String demoCode = IAPLib.getDemoCode();
        SUtils.jad.remove("demo_code");
        try {
            IAPLib.GetFeed();
            assertEquals(11, IAPLib.getResult());
            assertEquals(-15, IAPLib.getError());
        } finally {
            SUtils.jad.setProperty("demo_code", demoCode);
        }
    }

    // A POST as GoogleBilling sends it to the CRM: the format flag must not spoil the path, and the
    // whole body must arrive, or the nonce at its end comes back cut.
    @Test
    public void postWithATextFormatReachesItsPathAndSendsItsWholeNonAsciiBody() throws Exception {
        XPlayer.responseFormat = "TextPlain";
        XPlayer player = new XPlayer(new Device(), false);
        player.setNonce("n1");
        player.sendRequest(IapServerStandIn.BASE + "/crm", "notify&sku=café_pack", 1);
        waitFor(() -> player.isRequestComplete(""));
        assertEquals(0, player.getErrorCode());
        assertEquals("n1", player.getResponseNonce());
    }
}
