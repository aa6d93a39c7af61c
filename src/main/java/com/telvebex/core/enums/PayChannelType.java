/*
 * Pay channel kinds: unknown, official or third-party Ali or Wx, or third-party mixed.
 */
package com.telvebex.core.enums;

public enum PayChannelType {
    Unknown,
    OfficialAli,
    OfficialWx,
    ThirdAli,
    ThirdWx,
    ThirdMix
}
