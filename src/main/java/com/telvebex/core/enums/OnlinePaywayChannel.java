package com.telvebex.core.enums;

/**
 * Online pay channel set on the server; its int code is the position here (values()[code]).
 */
public enum OnlinePaywayChannel {
    Official,
    Duolabao,
    Leshua,
    Saobei,
    Suixingfu,
    Pangding,
    CSRCBank,
    Lakala,
    Yse,
    Yufeng;

    public int getValue() {
        return ordinal();
    }
}
