package trade;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.telvebex.fwyzl.enums.BluetoothState;
import com.telvebex.fwyzl.event.BluetoothEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.OutputStream;
import java.util.UUID;

/**
 * ESC/POS printer over a Bluetooth serial (RFCOMM) link. connect posts a BluetoothEvent with the
 * outcome; the send methods return false while not connected or when the write fails.
 */
public class BluetoothPrinter {
    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // Reset, standard/compressed ASCII font, normal/double size, bold off/on, upside-down off/on,
    // reverse off/on, 90° rotation off/on.
    private static final byte[][] COMMANDS = {{0x1b, 0x40}, {0x1b, 0x4d, 0}, {0x1b, 0x4d, 1}, {0x1d, 0x21, 0},
            {0x1d, 0x21, 0x11}, {0x1b, 0x45, 0}, {0x1b, 0x45, 1}, {0x1b, 0x7b, 0}, {0x1b, 0x7b, 1},
            {0x1d, 0x42, 0}, {0x1d, 0x42, 1}, {0x1b, 0x56, 0}, {0x1b, 0x56, 1}};

    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    private boolean connected;

    public BluetoothPrinter(BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;
    }

    /**
     * Blocks until the link is up or fails, so it must run off the UI thread. Any earlier link is
     * closed first, so tapping a device again connects anew.
     */
    @SuppressLint("MissingPermission")
    public void connect(String address) {
        disconnect();
        BluetoothEvent event = new BluetoothEvent();
        try {
            // An ongoing scan slows or disturbs the connection.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            socket = bluetoothAdapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
            connected = true;
            event.setState(BluetoothState.ConnectSuccess);
        } catch (Exception e) {
            event.setState(BluetoothState.ConnectFailed);
        }
        EventBus.getDefault().post(event);
    }

    public void disconnect() {
        connected = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
        }
        socket = null;
        outputStream = null;
    }

    /**
     * index is a row of COMMANDS; an index outside it gives false.
     */
    public boolean sendPrinterCommand(int index) {
        try {
            return connected && write(COMMANDS[index]);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The text goes to the printer GBK-encoded.
     */
    public boolean sendPrinterData(String data) {
        try {
            return connected && write(data.getBytes("gbk"));
        } catch (Exception e) {
            return false;
        }
    }

    private boolean write(byte[] bytes) throws Exception {
        outputStream.write(bytes);
        outputStream.flush();
        return true;
    }
}
