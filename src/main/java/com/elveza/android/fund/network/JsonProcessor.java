/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.elveza.android.fund.network;

public class JsonProcessor {

	public JsonProcessor() {
	}

}
