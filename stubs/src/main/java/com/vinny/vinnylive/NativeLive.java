package com.vinny.vinnylive;

/**
 * Stand-in for the Java face of the native live engine, a device-side library that can't be had here.
 * It keeps the engine's state and answers as the real one is read by its callers: 0 on success,
 * another number when the engine already has what is asked for, a negative one when a call does not
 * fit the state. Nothing is encoded, sent or played.
 */
public class NativeLive {
    private static boolean created;
    private static boolean obsAdded;
    private static boolean debug;
    private static String param;
    private static String publishUrl;
    private static String recvUrl;

    public static synchronized int CreateVinnyLive() {
        if (created) {
            return 1;
        }
        created = true;
        return 0;
    }

    public static synchronized int AddObs() {
        if (obsAdded) {
            return 1;
        }
        obsAdded = true;
        return 0;
    }

    public static synchronized void EnableDebug(boolean enable) {
        debug = enable;
    }

    public static synchronized int SetParam(String value) {
        if (!created) {
            return -1;
        }
        param = value;
        return 0;
    }

    public static synchronized int StartPublish(String url) {
        if (!created || publishUrl != null) {
            return -1;
        }
        publishUrl = url;
        return 0;
    }

    public static synchronized int StopPublish() {
        if (publishUrl == null) {
            return -1;
        }
        publishUrl = null;
        return 0;
    }

    public static synchronized int StartRecv(String url) {
        if (!created || recvUrl != null) {
            return -1;
        }
        recvUrl = url;
        return 0;
    }

    public static synchronized int StopRecv() {
        if (recvUrl == null) {
            return -1;
        }
        recvUrl = null;
        return 0;
    }
}
