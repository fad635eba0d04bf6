package com.vinny.vinnylive;

/**
 * Stand-in for the native live engine's stream settings (see NativeLive): it holds the stream name.
 */
public class LiveParam {
    private static String stream_name;

    public static synchronized void setStream_name(String name) {
        stream_name = name;
    }
}
