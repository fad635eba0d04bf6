package com.vinny.vinnylive;

/**
 * Stand-in for the native live engine's observer hook (see NativeLive): it holds the callback that the
 * engine would report to. The stand-in engine reports nothing.
 */
public class LiveObs {
    private static LiveCallback callback;

    public interface LiveCallback {
    }

    public static synchronized void setCallback(LiveCallback liveCallback) {
        callback = liveCallback;
    }
}
