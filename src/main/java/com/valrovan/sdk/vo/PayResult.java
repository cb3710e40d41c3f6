package com.valrovan.sdk.vo;

/**
 * A successful payment.
 */
public class PayResult {
}
