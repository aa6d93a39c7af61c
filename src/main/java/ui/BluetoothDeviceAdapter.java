package ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth devices: name, and whether the device is paired. Reads the list it was given live, so
 * each change must be followed by notifyDataSetChanged.
 */
public class BluetoothDeviceAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List items = new ArrayList();

    public BluetoothDeviceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void updateDataSource(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("MissingPermission")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BluetoothDevice device = (BluetoothDevice) items.get(position);
        // getName is null while the device's name is not yet known; the row then shows its address.
        String name = device.getName();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(name == null ? device.getAddress() : name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                device.getBondState() == BluetoothDevice.BOND_BONDED ? R.string.bluetooth_bonded : R.string.bluetooth_not_bonded);
        return convertView;
    }
}
