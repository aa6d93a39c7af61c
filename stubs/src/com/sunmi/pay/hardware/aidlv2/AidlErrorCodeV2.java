// Stand-in for com.sunmi.pay.hardware.aidlv2.AidlErrorCodeV2 (Sunmi PayLib): the reader's error codes and texts.
package com.sunmi.pay.hardware.aidlv2;

public enum AidlErrorCodeV2 {
    NO_CARD(-2001, "no card"),
    AUTH_FAILED(-2002, "mifare auth failed"),
    NOT_AUTHENTICATED(-2003, "block not authenticated"),
    CHECK_CARD_TIMEOUT(-2004, "check card timeout"),
    UNKNOWN(Integer.MIN_VALUE, "unknown error");

    private final int code;
    private final String msg;

    AidlErrorCodeV2(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static AidlErrorCodeV2 valueOf(int code) {
        for (AidlErrorCodeV2 e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
