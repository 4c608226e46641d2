/*
 * Decompresses a gzip byte array and reads the result into a string through SUtils. Data that is
 * not valid gzip throws IOException.
 */
package com.solsatra.android2d.iap.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GZip {

    public static String Decompress(byte[] data) throws IOException {
        return SUtils.convertInputStreamToString(new GZIPInputStream(new ByteArrayInputStream(data)));
    }
}
