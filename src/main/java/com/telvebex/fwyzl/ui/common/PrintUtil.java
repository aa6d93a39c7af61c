/*
 * Holds one Bluetooth RFCOMM link to a printer, chosen by device address, and writes either raw
 * command bytes or GBK-encoded text to its output stream. connect opens a new link or reuses the
 * current one, and reports the outcome by posting a BluetoothEvent on the default EventBus instead
 * of returning it. sendPrinterCommand and sendPrinterData write only while isConnection is true,
 * and they return false on any failure instead of throwing. The socket, stream, saved address and
 * flag are shared instance state, so calls on one object should not overlap.
 */
package com.telvebex.fwyzl.ui.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.telvebex.fwyzl.enums.BluetoothState;
import com.telvebex.fwyzl.event.BluetoothEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 打印辅助类
 */
public class PrintUtil {
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord each time a new socket is created.
     */
    private static final UUID uuid = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothDevice device;// 蓝牙设备
    private BluetoothSocket bluetoothSocket;// 蓝牙连接
    private OutputStream outputStream;
    /**
     * Set to true only after the socket connects and its stream has been fetched; both send
     * methods check it first.
     */
    private boolean isConnection = false;// 蓝牙连接状态
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Address of the device last requested; it is null until the first connect, so the first call
     * always takes the disconnect branch.
     */
    private String address;

    public PrintUtil(BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;
    }

    /**
     * 连接蓝牙设备
     */
    public void connect(String addressAux) {
        // A call with an address other than the saved one closes the current link first, so the
        // code below connects to the new device instead of reusing it. addressAux must not be null.
        if (!addressAux.equals(address)) { // 点击了不同的设备
            // Clearing the flag here is what forces a fresh connection below; on a first call
            // nothing is open yet, and disconnect's catch absorbs the failed close.
            disconnect(); // 断开旧蓝牙
            address = addressAux;  // 保存地址
        }

        // When the address is the same and the link is still up, connect skips straight to posting
        // ConnectSuccess without touching the socket.
        if (!isConnection) {
            try {
                // Discovery is cancelled first because an ongoing scan slows down or disturbs the
                // connection attempt.
                if (bluetoothAdapter.isDiscovering()) {
                    // 停止搜索
                    bluetoothAdapter.cancelDiscovery();
                }
                device = bluetoothAdapter.getRemoteDevice(addressAux);
                bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
                // Blocks until the link is up or an exception is thrown, so calling connect holds
                // the caller for that whole time.
                bluetoothSocket.connect();
                outputStream = bluetoothSocket.getOutputStream();
                isConnection = true; // 当连接上蓝牙设备后
            } catch (Exception e) {
                // Any failure closes the half-open socket and leaves isConnection false, so later
                // sends keep returning false.
                try {
                    if (bluetoothSocket != null) {
                        bluetoothSocket.close();
                    }
                } catch (IOException ioe) {
                }
                // Returning right after posting ConnectFailed keeps the ConnectSuccess post below
                // from also firing.
                BluetoothEvent event = new BluetoothEvent();
                event.setState(BluetoothState.ConnectFailed);
                EventBus.getDefault().post(event);
                return;
            }
        }
        BluetoothEvent event = new BluetoothEvent();
        event.setState(BluetoothState.ConnectSuccess);
        EventBus.getDefault().post(event);
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        try {
            // The flag is cleared before closing so that later sends see the link as down even if
            // close throws.
            isConnection = false;
            bluetoothSocket.close();
            outputStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Writes one preset entry of byteCommands without flushing; an index outside 0..12 throws
     * inside the try and yields false.
     */
    public boolean sendPrinterCommand(int index) {
        boolean result = false;
        if (isConnection) {
            try {
                outputStream.write(byteCommands[index]);
                result = true;
            } catch (IOException e) {
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 向蓝牙设备发送数据
     */
    public boolean sendPrinterData(String data) {
        boolean result = false;
        if (isConnection) {
            try {
                // Text is encoded as GBK, which sends two bytes per Chinese character; a null data
                // also ends in the catch and returns false.
                byte[] tmp = data.getBytes("gbk");
                outputStream.write(tmp, 0, tmp.length);
                outputStream.flush();
                result = true;
            } catch (IOException e) {
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Menu labels kept in the same order as byteCommands, with 13 entries each, so a label's
     * position can be passed directly as the index to sendPrinterCommand.
     */
    final String[] items = {"复位打印机", "标准ASCII字体", "压缩ASCII字体", "字体不放大",
            "宽高加倍", "取消加粗模式", "选择加粗模式", "取消倒置打印", "选择倒置打印",
            "取消黑白反显", "选择黑白反显", "取消顺时针旋转90°", "选择顺时针旋转90°"};
    final byte[][] byteCommands = {{0x1b, 0x40}, // 复位打印机
            {0x1b, 0x4d, 0}, // 标准ASCII字体
            {0x1b, 0x4d, 1}, // 压缩ASCII字体
            {0x1d, 0x21, 0}, // 字体不放大
            {0x1d, 0x21, 0x11}, // 宽高加倍
            {0x1b, 0x45, 0}, // 取消加粗模式
            {0x1b, 0x45, 1}, // 选择加粗模式
            {0x1b, 0x7b, 0}, // 取消倒置打印
            {0x1b, 0x7b, 1}, // 选择倒置打印
            {0x1d, 0x42, 0}, // 取消黑白反显
            {0x1d, 0x42, 1}, // 选择黑白反显
            {0x1b, 0x56, 0}, // 取消顺时针旋转90°
            {0x1b, 0x56, 1}}; // 选择顺时针旋转90°

}
