package com.android.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Names a cached file after its url: the url's MD5 written in base 36.
 */
public class Md5FileNameGenerator {

    public String generate(String imageUri) {
        byte[] md5 = EncryptUtils.encryptMD5(imageUri.getBytes(StandardCharsets.UTF_8));
        return new BigInteger(md5).abs().toString(36);
    }
}
