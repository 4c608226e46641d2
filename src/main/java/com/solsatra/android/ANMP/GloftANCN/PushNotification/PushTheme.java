package com.solsatra.android.ANMP.GloftANCN.PushNotification;

import com.solsatra.android.ANMP.GloftANCN.R;

/**
 * The game's push look: the large icon of its notifications.
 */
class PushTheme
{
	static int getIcon()
	{
		return R.drawable.push_icon;
	}
}
