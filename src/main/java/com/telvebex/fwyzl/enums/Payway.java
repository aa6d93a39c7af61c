/*
 * Enumerates the payment methods the app names, with no extra data.
 */
package com.telvebex.fwyzl.enums;

public enum Payway {
    AliBarcode,
    AliQrcode,
    WxBarcode,
    WxQrcode,
    YccyWxCard,
    YinLianCard,
    Cash,
    LakalaScan
}
