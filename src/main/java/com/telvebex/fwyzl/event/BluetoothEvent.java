/*
 * Mutable holder pairing a Bluetooth device with its connection state, filled through setters and
 * read through getters; both fields stay null until set.
 */
package com.telvebex.fwyzl.event;

import android.bluetooth.BluetoothDevice;

import com.telvebex.fwyzl.enums.BluetoothState;

public class BluetoothEvent {
    private BluetoothState state;
    private BluetoothDevice device;

    public BluetoothDevice getDevice() {
        return device;
    }

    public BluetoothState getState() {
        return state;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setState(BluetoothState state) {
        this.state = state;
    }
}
