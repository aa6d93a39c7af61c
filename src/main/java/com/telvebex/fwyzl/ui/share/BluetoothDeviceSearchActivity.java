/*
 * Searches for Bluetooth devices, lets the user pick one as a printer and prints the bill text
 * passed in. onCreate registers with EventBus and, 500 ms later, startSeaching registers the
 * broadcast receiver and lists bonded devices. It then either asks the system to enable Bluetooth
 * or starts discovery. The receiver adds found devices, bonded ones at the top. Tapping a device
 * connects PrintUtil on a background thread, and a BluetoothEvent delivered on the main thread
 * triggers the printer reset and the print; onDestroy undoes the registrations, cancels discovery
 * and disconnects the printer.
 */
package com.telvebex.fwyzl.ui.share;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.enums.BluetoothState;
import com.telvebex.fwyzl.event.BluetoothEvent;
import com.telvebex.fwyzl.ui.common.PrintUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothDeviceSearchActivity extends BaseActivity {

    /**
     * Request code for the system enable dialog; onActivityResult acts only on this code.
     */
    private static final int RQ_ACTION_REQUEST_ENABLE = 10;

    /**
     * Null on hardware without Bluetooth; startSeaching checks for that before it uses the
     * adapter.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private TextView tvMessage;
    private ListView listViewDevice;
    private ProgressBar progressBar;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Backs the list view. Discovery can report the same device more than once, so contains checks
     * keep each device to one entry.
     */
    private ArrayList<BluetoothDevice> listDeviceData = new ArrayList<>();
    private String printBillInfo;
    private boolean autoHideWhenSuccess;//打印成功后是否自动隐藏
    /**
     * Lets onDestroy skip unregisterReceiver when startSeaching never ran, since unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;
    /**
     * Set first in onDestroy so that the delayed start from onCreate does nothing if the screen
     * closes within 500 ms.
     */
    private boolean destroyed;

    /**
     * Created on the first device tap and reused for later taps; disconnected in onDestroy.
     */
    private PrintUtil util;

    public static void actionStartForResult(Context context, String printBillInfo, boolean autoHideWhenSuccess, int requestCode) {
        // A null bill becomes empty, which onEventMainThread reports as empty print content
        // instead of sending it.
        printBillInfo = printBillInfo == null ? StringUtil.emptyString() : printBillInfo;
        Intent intent = new Intent(context, BluetoothDeviceSearchActivity.class);
        intent.putExtra("printBillInfo", printBillInfo);
        intent.putExtra("autoHideWhenSuccess", autoHideWhenSuccess);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        Intent intent = getIntent();
        printBillInfo = intent.getStringExtra("printBillInfo");
        autoHideWhenSuccess = intent.getBooleanExtra("autoHideWhenSuccess", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_sch);
        hideKeyboard();

        tvMessage = (TextView) findViewById(R.id.tvMessage);
        listViewDevice = (ListView) findViewById(R.id.listDevice);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);
        tvMessage.setText(getString(R.string.bluetooth_open_start));

        initIntent();

        // Registered before the search starts because startSeaching itself may post a
        // BluetoothEvent.
        EventBus.getDefault().register(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    startSeaching();
                }
            }
        }, 500);

    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (bluetoothAdapter != null) {
            // Discovery runs on the adapter, not in this activity, so it is cancelled here.
            bluetoothAdapter.cancelDiscovery();
        }
        if (receiverRegistered) {
            unregisterReceiver(receiver);
        }
        if(util != null){
            util.disconnect();
        }
    }

    /**
     * Handles the return from the system enable-Bluetooth dialog. Any adapter state other than ON
     * or OFF, such as still turning on, leaves discovery to the receiver once the adapter is ON.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        progressBar.setVisibility(View.INVISIBLE);
        if (requestCode == RQ_ACTION_REQUEST_ENABLE) {
            // ON means the adapter is ready, so discovery starts at once. OFF shows the failure
            // message and closes the screen after 2 s with RESULT_CANCELED.
            if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                bluetoothAdapter.startDiscovery();
            } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                tvMessage.setText(getString(R.string.bluetooth_open_failed));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An empty Intent is still passed, so the caller receives non-null data
                        // with the canceled result.
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                }, 2000);
            }
        }
    }

    private void startSeaching() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);//用BroadcastReceiver来取得搜索结果
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);/*开始查找*/
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);/*结束查找*/
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);/*蓝牙状态的变化,本程序中即为打开或关闭状态的变化*/
        // Registered before discovery or the enable request, so their broadcasts, including the
        // later change to ON, are not missed.
        registerReceiver(receiver, intentFilter);
        receiverRegistered = true;

        deviceListAdapter = new DeviceListAdapter();
        listViewDevice.setAdapter(deviceListAdapter);
        listViewDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listItemSelected(listDeviceData.get(position));
            }
        });

        // onEventMainThread here ignores NoBluetoothFunc, so the message set below is what the
        // user sees before the screen closes after 2 s.
        if (bluetoothAdapter == null) {
            BluetoothEvent event = new BluetoothEvent();
            event.setState(BluetoothState.NoBluetoothFunc);
            EventBus.getDefault().post(event);

            progressBar.setVisibility(View.INVISIBLE);
            tvMessage.setText(getString(R.string.no_bluetooth_func));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }, 2000);


        } else {
            if (bluetoothAdapter.isEnabled()) {
                // Bonded devices are listed at once so they can be chosen before discovery reports
                // anything.
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                if (devices.size() > 0) {
                    for (BluetoothDevice device : devices) {
                        if (!listDeviceData.contains(device)) {
                            listDeviceData.add(device);
                        }
                    }
                    deviceListAdapter.notifyDataSetChanged();
                }
            }

            // When Bluetooth is disabled, discovery waits for onActivityResult or for the receiver
            // to see the state change to ON.
            if ((!bluetoothAdapter.isEnabled())) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, RQ_ACTION_REQUEST_ENABLE);
            } else {
                bluetoothAdapter.startDiscovery();
            }


        }

    }

    private void listItemSelected(final BluetoothDevice device) {
        // 连接打印机
        try{
            if(util == null){
                util = new PrintUtil(bluetoothAdapter);
            }
            showLoading(false);

            // The connect runs off the main thread after a 1 s pause. Exceptions inside it are
            // dropped by the inner catch, so the outer catch only covers creating PrintUtil and
            // starting the thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        util.connect(device.getAddress());
                    } catch (Exception e) {
                    }
                }
            }).start();

        } catch (Exception e){
            showShortToast(R.string.connect_printer_failed);
        }

    }

    /**
     * Runs on the main thread. The order is: reset the printer with command 0, check that there is
     * content, then send the bill. Any state other than ConnectSuccess and NoBluetoothFunc is shown
     * as a connection failure.
     */
    public void onEventMainThread(BluetoothEvent event) {
        // Loading is hidden for every state, failures included.
        hideLoading();
        if (event.getState() == BluetoothState.ConnectSuccess) {
            // If the reset fails, the method returns and the bill is not sent.
            if(!util.sendPrinterCommand(0)){
                showShortToast(R.string.reset_printer_failed);
                return;
            }
            if(StringUtil.isEmptyString(printBillInfo)){
                showShortToast(R.string.print_content_empty);
                return;
            }
            if(util.sendPrinterData(printBillInfo)){
                showShortToast(R.string.print_success);
                // Only with autoHideWhenSuccess does a successful print close the screen with
                // RESULT_OK; otherwise it stays open for another print or another device.
                if(autoHideWhenSuccess) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                showShortToast(R.string.print_failed);
            }

        } else if (event.getState() != BluetoothState.NoBluetoothFunc) {
            // NoBluetoothFunc is skipped because startSeaching already shows its own message for
            // that case.
            showShortToast(R.string.connect_printer_failed);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //获得已经搜索到的蓝牙设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices found by discovery go to the top of the list and others to the
                // end; a device already listed keeps its place.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {//绑定
                    if (!listDeviceData.contains(device)) {
                        listDeviceData.add(0, device);
                    }
                } else {
                    if (!listDeviceData.contains(device)) {
                        listDeviceData.add(device);
                    }
                }
                deviceListAdapter.notifyDataSetChanged();
            }
            // 搜索发现设备时，取得设备的信息　注意，这里有可能重复搜索同一设备，记住要判断是否已经添加到设备列表中
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // 开始查找设备
                progressBar.setVisibility(View.VISIBLE);
                tvMessage.setText(getString(R.string.search_bluetooth_device));

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // 查找设备结束
                progressBar.setVisibility(View.INVISIBLE);
                tvMessage.setText(getString(R.string.bluetooth_device_list));
                deviceListAdapter.notifyDataSetChanged();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Starting only when not already discovering avoids restarting a scan begun from
                // onActivityResult.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON
                        && !bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.startDiscovery();
                }
            }
        }
    };

    private class DeviceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listDeviceData.size();
        }

        @Override
        public Object getItem(int position) {
            return listDeviceData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when a bonded device is inserted at the top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BluetoothDevice device = listDeviceData.get(position);

            View cellView = null;
            BluetoothCellHolder holder = null;
            // View-holder reuse: child views are looked up once when a row is inflated and
            // recovered from the tag when the row is recycled.
            if (convertView == null) {
                cellView = LayoutInflater.from(BluetoothDeviceSearchActivity.this).inflate(R.layout.bluetooth_device_list_cell, parent, false);
                holder = new BluetoothCellHolder();
                holder.bluetoothListCell = (LinearLayout) cellView.findViewById(R.id.bluetoothListCell);
                holder.itemIcon = (ImageView) cellView.findViewById(R.id.itemIcon);
                holder.itemName = (TextView) cellView.findViewById(R.id.itemName);
                holder.itemRemark = (TextView) cellView.findViewById(R.id.itemRemark);
                cellView.setTag(holder);
            } else {
                cellView = convertView;
                holder = (BluetoothCellHolder) cellView.getTag();
            }

            holder.itemName.setText(device.getName());

            // Bond state is read each time a row is bound, so a device that pairs later shows as
            // bonded on the next refresh.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                holder.itemIcon.setImageResource(R.drawable.bluetooth_blue);
                holder.itemRemark.setText(R.string.binded);
            } else {
                holder.itemIcon.setImageResource(R.drawable.bluetooth_gray);
                holder.itemRemark.setText(R.string.not_binded);
            }

            return cellView;
        }

        class BluetoothCellHolder {
            LinearLayout bluetoothListCell;
            ImageView itemIcon;
            TextView itemName;
            TextView itemRemark;
        }
    }

}
