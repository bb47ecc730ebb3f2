package com.fendatro;

/**
 * 支付参数
 */
public class PayParams {
}
