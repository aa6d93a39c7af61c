// Stand-in for com.sunmi.pay.hardware.aidl.AidlConstants (Sunmi PayLib).
package com.sunmi.pay.hardware.aidl;

public class AidlConstants {

    public enum CardType {
        /**
         * Only MIFARE is defined here; the library lists more card types, such as magnetic and IC.
         */
        MIFARE(8);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
