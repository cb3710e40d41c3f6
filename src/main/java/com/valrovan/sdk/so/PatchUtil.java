package com.valrovan.sdk.so;

/**
 * bspatch in the native library ApkPatchLibrary (src/main/c), loaded by AppUpdateManager.
 */
public class PatchUtil {
    /**
     * Applies a BSDIFF40 patch to oldApk and writes newApk; 0 on success.
     */
    public static native int createPatch(String oldApk, String newApk, String patch);
}
