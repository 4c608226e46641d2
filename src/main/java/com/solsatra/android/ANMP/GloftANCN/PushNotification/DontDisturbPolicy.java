package com.solsatra.android.ANMP.GloftANCN.PushNotification;

import android.content.Context;

import java.util.Calendar;

/**
 * The game's quiet hours: from quietStartHour (included) to quietEndHour (excluded), hours 0..23.
 * The window may wrap midnight (22 to 7); equal hours mean no quiet time.
 */
public class DontDisturbPolicy
{
	public static int quietStartHour = 0;
	public static int quietEndHour = 0;

	static boolean isDontDisturbeTime(Context ctx)
	{
		if (quietStartHour == quietEndHour)
			return false;

		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (quietStartHour < quietEndHour)
			return hour >= quietStartHour && hour < quietEndHour;
		return hour >= quietStartHour || hour < quietEndHour;
	}
}
