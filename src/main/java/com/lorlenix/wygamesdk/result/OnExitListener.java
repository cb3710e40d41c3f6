/*
 * Listener with one no-argument method, onExit, called on exit.
 */
package com.lorlenix.wygamesdk.result;

public interface OnExitListener {
    void onExit();
}
