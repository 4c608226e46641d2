/*
 * Gathers static helpers that depend on one shared Context, which must be set through setContext
 * before use; string resources, package info, assets, the SMS inbox and the connectivity service
 * are all reached through it. The JAD properties asset is read on first lookup and cached in jad.
 * Hashes pass the digest through XXTEA.GetHexString to give lower-case hex. Most parsers and
 * lookups catch their failures and return a fallback (null, 0, 0.0f, "" or -2000) instead of
 * throwing.
 */
package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.solsatra.android2d.iap.IAPLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Static helpers of the library: the game's context and resources, the JAD properties asset,
 * hashes, parsing and the network type.
 */
public class SUtils {
    private static Context context;
    static Properties jad;
    private static final Random random = new Random();

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static String getStringRS(int id) {
        return context.getString(id);
    }

    public static String getLocalizedString(int id) {
        return context.getString(id);
    }

    public static String getLocalizedString(int id, String language) {
        // Copies the current configuration so the app's own context keeps its locale; only the
        // derived context looks up id in the resources for the given language.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration).getString(id);
    }

    public static String getJADProperty(String name) {
        // Loaded once, on first use; if the asset is missing or unreadable, an empty or partly
        // filled Properties is cached, so later lookups do not retry the read.
        if (jad == null) {
            Properties properties = new Properties();
            try {
                InputStream in = context.getAssets().open("jad.properties");
                properties.load(in);
                in.close();
            } catch (IOException ignored) {
            }
            jad = properties;
        }
        return jad.getProperty(name);
    }

    public static String getJSONValue(String json, String key) {
        try {
            JSONObject object = new JSONObject(json);
            // Gives null for a missing key or a JSON null value, and the catch also gives null
            // when the text is not a JSON object.
            return object.isNull(key) ? null : object.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isValidString(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isValidUnlockCode(String code, String unlockCode) {
        // Surrounding whitespace is ignored on both sides, so " 1234 " matches "1234"; either
        // value being null gives false.
        return code != null && unlockCode != null && code.trim().equals(unlockCode.trim());
    }

    public static long computeCountDownTime(String endTime, String serverTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Both times are read as UTC and the difference is in milliseconds; for example, an
            // end one minute after the server time gives 60000, while a missing or malformed value
            // gives -2000.
            return format.parse(endTime).getTime() - format.parse(serverTime).getTime();
        } catch (Exception e) {
            return -2000;
        }
    }

    public static String getPortalName() {
        return context.getPackageName();
    }

    public static String getShopName() {
        return IAPLib.gameId;
    }

    public static String GetSerialKey() {
        return Build.SERIAL;
    }

    public static String GetVersionNumber() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getUniqueCode(int min, int max) {
        // The range is inclusive: min 1000 and max 9999 call nextInt(9000), giving 1000 to 9999.
        // max must be at least min, or nextInt throws IllegalArgumentException.
        return String.valueOf(min + random.nextInt(max - min + 1));
    }

    public static byte[] readAsset(String name, boolean compressed) throws IOException {
        InputStream in = context.getAssets().open(name);
        // With compressed set, the caller gets the inflated bytes; readBytes closes the wrapping
        // stream when it is done.
        if (compressed) {
            in = new GZIPInputStream(in);
        }
        return readBytes(in);
    }

    public static String KeyGenerator(String appKey, int type) {
        throw new UnsupportedOperationException("No key derivation");
    }

    public static String SHA256(String s) {
        return digest("SHA-256", s);
    }

    public static String getMD5String(String s) {
        return digest("MD5", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            // The UTF-8 bytes are hashed and then hex-encoded, so SHA256 gives 64 hex characters
            // and getMD5String gives 32.
            return XXTEA.GetHexString(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static float parseFloatNumber(String s) {
        try {
            // A comma is accepted as the decimal separator, so " 1,99 " becomes 1.99f; null or
            // unreadable text gives 0.0f.
            return Float.parseFloat(s.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public static int parseIntNumber(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String searchForTrxIDFromInbox(String code) {
        try {
            // Finds inbox messages whose body contains code anywhere, through a LIKE pattern with
            // % on both sides, newest first.
            Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] {"body"}, "body LIKE ?", new String[] {"%" + code + "%"}, "date DESC");
            if (cursor == null) {
                return null;
            }
            // Captures the run of word characters or hyphens that follows "trxid" and any
            // separators, in any case, so "TrxID: AB-12 ok" gives "AB-12"; the loop stops at the
            // newest message that matches.
            Pattern pattern = Pattern.compile("trxid\\W*([\\w-]+)", Pattern.CASE_INSENSITIVE);
            String trxId = null;
            while (trxId == null && cursor.moveToNext()) {
                Matcher matcher = pattern.matcher(cursor.getString(0));
                if (matcher.find()) {
                    trxId = matcher.group(1);
                }
            }
            cursor.close();
            return trxId;
        } catch (Exception e) {
            // Any failure during the query or the scan, such as a denied permission, gives null.
            return null;
        }
    }

    public static boolean isUsing3G() {
        return activeNetworkType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isUsingWIFI() {
        return activeNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    private static int activeNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Gives -1 when there is no active network, so isUsing3G and isUsingWIFI both return false
        // in that case.
        return info == null ? -1 : info.getType();
    }

    public static String convertInputStreamToString(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return new String(readBytes(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Copies the stream in chunks of up to 4096 bytes until read returns -1, then closes it.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }
}
