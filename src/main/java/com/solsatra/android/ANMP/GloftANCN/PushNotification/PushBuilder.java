package com.solsatra.android.ANMP.GloftANCN.PushNotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Base of the game's push builders: the game fills the public fields, then calls
 * buildNotification().
 */
public abstract class PushBuilder
{
	protected Context _ctx;
	public String _title;
	public String _text;
	public long _when;
	public PendingIntent to_notify;
	public PendingIntent deleteIntent;
	public boolean _autoCancel;
	public String[] _lines;
	public int _number;

	public PushBuilder(Context ctx)
	{
		_ctx = ctx;
	}

	public abstract Notification buildNotification();
}
