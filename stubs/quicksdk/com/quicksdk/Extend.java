/*
 * Stand-in for the QuickSDK channel SDK (a sign-in and billing service that cannot be had here):
 * only the members FusionUtil and CommonManager call.
 */
package com.quicksdk;

public class Extend {
    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    /**
     * The stand-in is channel type 0.
     */
    public int getChannelType() {
        return 0;
    }
}
