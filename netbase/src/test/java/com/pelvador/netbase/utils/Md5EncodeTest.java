/*
 * Checks getMD5 against known digests, the empty string included.
 */
package com.pelvador.netbase.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5EncodeTest {

    @Test
    public void givesTheMd5OfTheUtf8BytesAsLowerCaseHex() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Encode.getMD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Encode.getMD5("abc"));
        // leading zero bytes keep their two digits
        assertEquals("00ffa3de84ad98cafde1c52cf204116f", Md5Encode.getMD5("room7"));
        // Non-ASCII text is hashed as its UTF-8 bytes, so another charset would give a different
        // digest.
        assertEquals("7bbe8e2fc717dcd127692b7ae1f1f76b", Md5Encode.getMD5("直播"));
    }
}
