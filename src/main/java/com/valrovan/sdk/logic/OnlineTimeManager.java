package com.valrovan.sdk.logic;

public class OnlineTimeManager {
    public interface TimeoutListener {
        /**
         * The online seconds counted since the last call.
         */
        void uploadTime(long time);
    }
}
