/*
 * Loads the native bspatch library at class initialization and exposes its patch call on old, new
 * and patch file paths.
 */
package com.elveza.android.fund.util;

public class BSPatch {
    static {
        System.loadLibrary("bspatch");
    }

    public static native boolean bspatch(String oldpath, String newpath, String patchpath);
}
