package com.solsatra.android.ANMP.GloftANCN.PushNotification;

/**
 * Push settings the game sets before building a notification.
 */
public class SimplifiedAndroidUtils
{
	public static boolean bigPictureEnabled = false;
	public static String bigPictureUrl = null;
	public static boolean soundEnabled = false;
	public static String soundName = null;
}
