/*
 * Holds a compile-time debug switch for the analytics package, fixed at true.
 */
package com.elveza.android.analyse;

public class AnalyseConstant {
	public static final boolean isDebug = true;
}
