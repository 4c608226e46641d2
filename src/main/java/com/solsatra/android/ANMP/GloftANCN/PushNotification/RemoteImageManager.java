/*
 * Downloads a push's big picture over HTTP into one cache file, decodes it, and keeps the bitmap
 * together with its source URL in static fields, as a one-entry cache. GetAsset returns the last
 * bitmap that decoded, which may come from an earlier URL if the latest fetch failed.
 */
package com.solsatra.android.ANMP.GloftANCN.PushNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the big picture of a push (SimplifiedAndroidUtils.bigPictureUrl) into the cache
 * directory and keeps the decoded picture with its URL.
 */
class RemoteImageManager
{
	static String assetUrl = null;
	static Bitmap asset = null;

	static boolean GetLocalAsset(Context ctx)
	{
		String url = SimplifiedAndroidUtils.bigPictureUrl;
		// A request for the URL already cached returns at once, without touching the network.
		if (asset != null && url.equals(assetUrl))
			return true;

		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				conn.disconnect();
				return false;
			}
			// Every download overwrites the same cache file, so only the newest picture is on
			// disk.
			File file = new File(ctx.getCacheDir(), "push_big_picture");
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			out.close();
			in.close();
			conn.disconnect();

			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// A file that does not decode leaves the previous bitmap and URL in place.
			if (bitmap == null)
				return false;
			asset = bitmap;
			assetUrl = url;
			return true;
		}
		catch (Exception e)
		{
			// Any URL, network or file error reports false.
			return false;
		}
	}

	static Bitmap GetAsset()
	{
		return asset;
	}
}
