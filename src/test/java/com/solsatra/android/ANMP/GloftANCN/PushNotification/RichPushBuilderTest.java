/*
 * Tests under Robolectric how RichPushBuilder turns its title, text, number, lines and delete
 * intent into a Notification: the style it picks (big text, inbox or big picture), its defaults
 * and its number. setUp starts IapServerStandIn, which serves the pictures. It also resets the
 * static picture, sound and quiet-hour settings before each test, because every test shares them.
 */
package com.solsatra.android.ANMP.GloftANCN.PushNotification;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.solsatra.stubs.IapServerStandIn;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichPushBuilderTest {
	RichPushBuilder push;

	@Before
	public void setUp() {
		IapServerStandIn.start();
		SimplifiedAndroidUtils.bigPictureEnabled = false;
		SimplifiedAndroidUtils.bigPictureUrl = null;
		SimplifiedAndroidUtils.soundEnabled = false;
		// Start and end both at zero leave no quiet window, so the first test can expect
		// DEFAULT_ALL.
		DontDisturbPolicy.quietStartHour = DontDisturbPolicy.quietEndHour = 0;
		Context ctx = RuntimeEnvironment.getApplication();
		push = new RichPushBuilder(ctx);
		push._title = "Title";
		push._text = "Text";
		push._number = 1;
		push._lines = new String[] { "one" };
		push.deleteIntent = PendingIntent.getBroadcast(ctx, 0, new Intent("del"), PendingIntent.FLAG_IMMUTABLE);
	}

	@Test
	public void aPushIsBigTextWithDefaultsItsDeleteIntentAndNoNumberOfOne() {
		Notification n = push.buildNotification();
		assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		assertSame(push.deleteIntent, n.deleteIntent);
		// A number of one is left off, so the notification's number stays 0.
		assertEquals(0, n.number);
	}

	@Test
	public void severalLinesMakeAnInboxFromLastToFirstWithTheirNumber() {
		push._lines = new String[] { "a", "b", "c" };
		push._number = 3;
		Notification n = push.buildNotification();
		assertEquals(Notification.InboxStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
		CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		// The inbox lists the lines from last to first, so a, b, c shows as c, b, a.
		assertEquals("c b a", lines[0] + " " + lines[1] + " " + lines[2]);
		assertEquals(3, n.number);
	}

	@Test
	public void theFetchedPictureMakesABigPictureAndAMissingOneDoesNot() {
		SimplifiedAndroidUtils.bigPictureEnabled = true;
		SimplifiedAndroidUtils.bigPictureUrl = IapServerStandIn.BASE + "/push/none.png";
		// A picture URL the server cannot serve falls back to big text instead of failing the
		// build.
		assertEquals(Notification.BigTextStyle.class.getName(), push.buildNotification().extras.getString(Notification.EXTRA_TEMPLATE));
		SimplifiedAndroidUtils.bigPictureUrl = IapServerStandIn.BASE + "/push/picture.png";
		Notification n = push.buildNotification();
		assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
		// The served picture is 64 pixels wide, which shows the fetched bitmap is the one
		// attached.
		assertEquals(64, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
	}

	@Test
	public void quietHoursAddNoDefaults() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		DontDisturbPolicy.quietStartHour = hour;
		// The quiet window runs from the current hour to the next one; the modulo wraps 23 to 0 so
		// the window stays valid at midnight.
		DontDisturbPolicy.quietEndHour = (hour + 1) % 24;
		assertEquals(0, push.buildNotification().defaults);
	}
}
