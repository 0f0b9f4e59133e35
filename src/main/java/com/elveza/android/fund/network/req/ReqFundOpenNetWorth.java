/*
 * Declares an empty class with no fields or methods.
 */
package com.elveza.android.fund.network.req;

public class ReqFundOpenNetWorth {
}
