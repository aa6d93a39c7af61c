/*
 * Lists the connection states that a BluetoothEvent carries for a device.
 */
package com.telvebex.fwyzl.enums;

public enum BluetoothState {
    NoBluetoothFunc,
    ConnectSuccess,
    ConnectFailed
}
