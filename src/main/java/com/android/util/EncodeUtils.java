package com.android.util;

import android.text.Html;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class EncodeUtils {

    /**
     * URL-encodes with UTF-8 (a space becomes '+').
     */
    public static String urlEncode(String input) {
        if (input == null) {
            return "";
        }
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return input;
        }
    }

    /**
     * Base64 of the UTF-8 bytes, on one line.
     */
    public static String base64Encode2String(String input) {
        if (input == null) {
            return "";
        }
        return Base64.encodeToString(input.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Turns HTML (entities and tags) into styled text.
     */
    @SuppressWarnings("deprecation")
    public static CharSequence htmlDecode(String input) {
        if (input == null) {
            return "";
        }
        return Html.fromHtml(input);
    }
}
