package com.pelvador.netbase.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名工具: the sign of every call to the media service.
 */
public class Md5Encode {

    /**
     * @param source 待签名字符串
     * @return the MD5 of source's UTF-8 bytes as 32 lower-case hex digits
     */
    public static String getMD5(String source) {
        try {
            // A null source throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives 0..255 and %02x keeps leading zeros (0x0a prints "0a"), so the
                // result is always 32 digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }
}
