/*
 * Builds one Android notification from the title, text, time, intents, lines and count held by
 * PushBuilder, and picks one expanded style. A big picture is used when big pictures are enabled,
 * a URL is set and RemoteImageManager.GetLocalAsset succeeds. Otherwise an inbox list is used for
 * two or more lines, and otherwise the big-text style set first stays in place. Sound and default
 * alerts are applied only when DontDisturbPolicy.isDontDisturbeTime returns false.
 */
package com.solsatra.android.ANMP.GloftANCN.PushNotification;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solsatra.android.ANMP.GloftANCN.R;

public class RichPushBuilder extends PushBuilder
{
	public RichPushBuilder(Context context) {
		super(context);
	}

	@Override
	public Notification buildNotification()
	{
		Notification.Builder mBuilder = new Notification.Builder(_ctx);

		mBuilder.setContentTitle(_title)
		.setContentText(_text)
		.setSmallIcon(R.drawable. small_icon)
		.setWhen(_when)
		.setContentIntent(to_notify)
		.setTicker(_title)
		.setAutoCancel(_autoCancel)
		.setStyle(new Notification.BigTextStyle().bigText(_text));

		// GetLocalAsset is the last operand, so short-circuiting calls it only after both settings
		// allow a picture.
		if(SimplifiedAndroidUtils.bigPictureEnabled && SimplifiedAndroidUtils.bigPictureUrl != null && RemoteImageManager.GetLocalAsset(_ctx))
		{
			Notification.BigPictureStyle bpStyle = new Notification.BigPictureStyle();
			bpStyle.setBigContentTitle(_title);
			bpStyle.setSummaryText(_text);
			bpStyle.bigPicture(RemoteImageManager.GetAsset());
			mBuilder.setStyle(bpStyle);
		}
		else
		{	
			if ( _lines != null && _lines.length > 1 )
			{
				Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
				inboxStyle.setBigContentTitle(_title);
				// Lines are added from last to first, so ["a","b","c"] shows c, b, a; a single
				// line keeps the big-text style.
				for ( int i = _lines.length - 1; i >= 0; --i )
				{
					inboxStyle.addLine(_lines[i]);
				}
				mBuilder.setStyle(inboxStyle);
			}
		}

		// In quiet time setDefaults is never called, so no default sound, vibration or lights are
		// requested.
		if (!DontDisturbPolicy.isDontDisturbeTime(_ctx)) {
			if(SimplifiedAndroidUtils.soundEnabled && SimplifiedAndroidUtils.soundName != null)
			{
				try
				{
					final Resources resources = _ctx.getResources();
					final int resourceId = resources.getIdentifier(SimplifiedAndroidUtils.soundName, "raw",
							_ctx.getPackageName());
					// getIdentifier returns 0 when no raw resource has that name, which falls back
					// to DEFAULT_ALL; with a custom sound only lights and vibration defaults are
					// kept, so the default sound cannot replace it.
					if (resourceId > 0) {
						mBuilder.setSound(Uri.parse("android.resource://" + _ctx.getPackageName() + "/raw/" + SimplifiedAndroidUtils.soundName));
						mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
					} else {
						mBuilder.setDefaults(Notification.DEFAULT_ALL);
					}
				}
				catch (Exception e)
				{
					mBuilder.setDefaults(Notification.DEFAULT_ALL);
					e.printStackTrace();
				}
			} else
				mBuilder.setDefaults(Notification.DEFAULT_ALL);
		}

		mBuilder.setLargeIcon(BitmapFactory.decodeResource(_ctx.getResources(),PushTheme.getIcon()));

		// A count of 0 or 1 is not shown on the notification.
		if ( _number > 1 )
			mBuilder.setNumber(_number);

		if ( deleteIntent != null )
			mBuilder.setDeleteIntent(deleteIntent);

		return mBuilder.build();
	}
}
