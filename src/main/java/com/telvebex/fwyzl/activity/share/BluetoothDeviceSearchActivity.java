/*
 * Dialog activity that lists paired and nearby Bluetooth devices, connects to the one the user
 * taps and sends bill text to it as a printer. actionStartForResult packs the print text and its
 * flags into the launch intent. onCreate reads them, registers with EventBus and checks
 * permissions. Once permissions are granted, initDiscovery registers the broadcast receiver, seeds
 * the list with bonded devices, and either starts discovery or asks the user to turn Bluetooth on.
 * A tap connects on a background thread. The connection result arrives as a BluetoothEvent on the
 * main thread, which checks the paper, sends the text and, in most outcomes, closes the dialog
 * with RESULT_OK or RESULT_CANCELED. onDestroy undoes the registrations and disconnects the
 * printer.
 */
package com.telvebex.fwyzl.activity.share;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.enums.BluetoothState;
import com.telvebex.fwyzl.event.BluetoothEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import telvebex.model.system.Action;

import ui.BluetoothDeviceAdapter;
import trade.BluetoothPrinter;
import app.util2.StringUtils;

public class BluetoothDeviceSearchActivity extends BaseDialogActivity {
    /**
     * Null when the device has no Bluetooth adapter. In that case initDiscovery closes the dialog
     * with a not-present message.
     */
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Created on the first device tap and reused for later taps. onDestroy disconnects it.
     */
    private BluetoothPrinter bluetoothPrinter;

    private TextView statusText;
    private BluetoothDeviceAdapter deviceAdapter;
    private ProgressBar progressBar;
    private String printBillContent;
    private boolean autoHideWhenSuccess;
    /**
     * Set by actionStartForResult when the text failed the size check. The text is then empty, and
     * a successful connection ends the dialog with a too-large message instead of printing.
     */
    private boolean printContentTooLarge;

    /**
     * List positions here match the list view rows, because the click handler indexes this list
     * with the clicked position.
     */
    private final ArrayList devices = new ArrayList();
    private ListView deviceListView;
    @SuppressLint("MissingPermission")
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }

                // BLUETOOTH_CONNECT is a runtime permission only from Android 12 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && ContextCompat.checkSelfPermission(BluetoothDeviceSearchActivity.this,
                        Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // Devices whose bond state is BOND_BONDED go to the front and all others are
                // appended. A device already in the list keeps its position.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    if (!devices.contains(device)) {
                        devices.add(0, device);
                    }
                } else {
                    if (!devices.contains(device)) {
                        devices.add(device);
                    }
                }

                deviceAdapter.updateDataSource(devices);
                deviceAdapter.notifyDataSetChanged();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.bluetoothdevice_scaning));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                progressBar.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.bluetoothdevice_clickone_to_connect));
                deviceAdapter.updateDataSource(devices);
                deviceAdapter.notifyDataSetChanged();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The -1 default means a missing state extra never matches STATE_ON. The
                // isDiscovering check keeps a running scan from being restarted.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON && !bluetoothAdapter.isDiscovering()) {
                    try {
                        // A SecurityException is swallowed, so the scan simply does not start.
                        bluetoothAdapter.startDiscovery();
                    } catch (SecurityException exception) {
                    }
                }
            }
        }
    };

    /**
     * Set only by initDiscovery. It keeps onDestroy from unregistering a receiver that was never
     * registered, which Android rejects with an IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    private final String[] requiredPermissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
    private final String[] emptyPermissions = new String[0];

    /**
     * The context must be an Activity, because it is cast to start this dialog for a result. Null
     * print data becomes an empty string. If isStringWithinSize with 0.9 and GB2312 rejects the
     * text, an empty text and the too-large flag are sent instead. The dialog then reports the
     * size problem after connecting.
     */
    public static void actionStartForResult(Context context, String printData, boolean autoHideWhenSuccess, int requestCode) {
        String content = printData == null ? StringUtils.emptyString() : printData;
        Intent intent = new Intent(context, BluetoothDeviceSearchActivity.class);
        if (StringUtils.isStringWithinSize(content, 0.9D, "GB2312")) {
            intent.putExtra("printBillInfo", content);
            intent.putExtra("isPrintContentTooLarge", false);
        } else {
            intent.putExtra("printBillInfo", StringUtils.emptyString());
            intent.putExtra("isPrintContentTooLarge", true);
        }

        intent.putExtra("autoHideWhenSuccess", autoHideWhenSuccess);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Hides the progress bar, shows the message and always finishes. isSuccess only chooses
     * RESULT_OK or RESULT_CANCELED, each with an empty intent.
     */
    private void finishWithResult(String info, boolean isSuccess) {
        progressBar.setVisibility(View.INVISIBLE);
        statusText.setText(info);
        showToastOrMsgBox(info);
        if(isSuccess) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
    }

    /**
     * Returns BLUETOOTH_CONNECT and BLUETOOTH_SCAN only on Android 12 and later. Older releases
     * get the empty array, so no runtime request is made there.
     */
    private String[] getRequiredPermissions() {
        String[] permissions = this.emptyPermissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = this.requiredPermissions;
        }

        return permissions;
    }

    protected void onActivityResult(int requestCode,  int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bar is hidden for every request code, not only for the enable prompt.
        progressBar.setVisibility(View.INVISIBLE);
        // Request code 10 is the enable-Bluetooth prompt from initDiscovery. Discovery starts only
        // if the adapter state is now STATE_ON. STATE_OFF closes the dialog with a message; any
        // other state leaves it open, and discovery starts when the state change to STATE_ON
        // arrives.
        if (requestCode == 10) {
            if (this.bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                try {
                    this.bluetoothAdapter.startDiscovery();
                } catch (SecurityException exception) {
                }
            } else if (this.bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                this.showMessageOnUiThread(this.getString(R.string.bluetoothdevice_not_open));
            }

        }
    }

    /**
     * Missing booleans default to false. A missing print text stays null, which the later
     * isNullOrTrimEmpty check handles.
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        this.printBillContent = intent.getStringExtra("printBillInfo");
        this.autoHideWhenSuccess = intent.getBooleanExtra("autoHideWhenSuccess", false);
        this.printContentTooLarge = intent.getBooleanExtra("isPrintContentTooLarge", false);
    }

    private void onCancelButtonClick( View view) {
        finishWithCancel();
    }

    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_connect_bluetoothdevice);
        hideKeyboard();
        statusText=(TextView)findViewById(R.id.bluetoothInfo);
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        deviceListView = (ListView)findViewById(R.id.lvDeviceList);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(this.getString(R.string.bluetoothdevice_init));
        this.readIntentExtras();
        // Needed for onEventMainThread to receive BluetoothEvent. It is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        // The receiver and deviceAdapter are created only when the permission callback runs
        // initDiscovery, so they stay null until then.
        this.checkPermissionsAndDiscover();
        btnCancel.setOnClickListener((view) -> {
            this.onCancelButtonClick(view);
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (this.bluetoothAdapter != null) {
            try {
                // Stops any running scan. A missing permission is ignored so that teardown
                // continues.
                this.bluetoothAdapter.cancelDiscovery();
            } catch (SecurityException exception) {
            }

        }

        if (this.receiverRegistered) {
            this.unregisterReceiver(this.discoveryReceiver);
        }

        if (this.bluetoothPrinter != null) {
            this.bluetoothPrinter.disconnect();
        }
    }

    /**
     * Runs on the main thread after a connect attempt and hides the loading view. On success,
     * sendPrinterCommand(0) must succeed first, and a failure there closes the dialog with a paper
     * error. Next, the too-large flag or empty text each close the dialog as cancelled. Otherwise
     * the text is sent. A successful send closes with RESULT_OK, while a failed send only shows a
     * message and leaves the dialog open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread( BluetoothEvent event) {
        this.hideLoading();
        if (event.getState() ==  BluetoothState.ConnectSuccess) {
            if (!bluetoothPrinter.sendPrinterCommand(0)) {
                this.showMessageOnUiThread(this.getString(R.string.bluetoothdevice_paper_error));
            } else if (this.printContentTooLarge) {
                this.finishWithResult(this.getString(R.string.bluetoothdevice_dlg_print_content_toolarge),false);
            } else if (StringUtils.isNullOrTrimEmpty(this.printBillContent)) {
                this.showMessageOnUiThread(this.getString(R.string.bluetoothdevice_print_noneed));
            } else {
                if (this.bluetoothPrinter.sendPrinterData(this.printBillContent)) {
                   this.finishWithSuccess();
                } else {
                    this.showToastOrMsgBox(R.string.bluetoothdevice_print_fail);
                }
            }
        } else {
            this.showMessageOnUiThread(this.getString(R.string.bluetoothdevice_connect_fail));
        }
    }

    @SuppressLint("MissingPermission")
    private void connectToDevice(final BluetoothDevice device) {
        try {
            if (this.bluetoothPrinter == null) {
                this.bluetoothPrinter = new BluetoothPrinter(this.bluetoothAdapter);
            }
            this.showLoading();
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1000L);
                        BluetoothDeviceSearchActivity.this.bluetoothPrinter.connect(device.getAddress());
                    } catch (Exception exception) {
                    }

                }
            })).start();
        } catch (Exception exception) {
            // This catch covers only printer creation, showLoading and starting the thread, not
            // the connect itself.
            this.showToastOrMsgBox(R.string.bluetoothdevice_connect_fail);
        }
    }

    private void checkPermissionsAndDiscover() {
        // initDiscovery runs from the Action passed to checkPermissionByXX. Before Android 12 the
        // permission array is empty.
        this.checkPermissionByXX(this.getRequiredPermissions(),this,
                new Action() {
                    @Override
                    public void doAction() {
                        initDiscovery();
                    }
                });
    }

    private void finishWithCancel() {
        finishWithResult(getString(R.string.dlg_dismiss_msg), false);
    }

    /**
     * Every message sent through here ends the dialog as cancelled. Posting to the UI thread lets
     * the broadcast and event paths call it.
     */
    private void showMessageOnUiThread(final String infoMsg) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                finishWithResult(infoMsg,false);
            }
        });
    }

    /**
     * Posts the success close to the UI thread, which ends the dialog with RESULT_OK.
     */
    private void finishWithSuccess() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishWithResult(getString(R.string.bluetoothdevice_result_success), true);
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void initDiscovery() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered and the flag set before the adapter null check, so onDestroy
        // unregisters it on every path through this method.
        this.registerReceiver(this.discoveryReceiver, filter);
        this.receiverRegistered = true;
        this.deviceAdapter = new BluetoothDeviceAdapter(this);
        this.deviceAdapter.updateDataSource(this.devices);
        this.deviceListView.setAdapter(this.deviceAdapter);
        this.deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick( AdapterView<?> parent,  View view, int position, long id) {
                if (position != AdapterView.INVALID_POSITION) {
                    // The clicked position indexes devices directly, because the adapter was given
                    // this same list.
                    connectToDevice((BluetoothDevice)devices.get(position));
                }
            }
        });
        if (this.bluetoothAdapter == null) {
            this.showMessageOnUiThread(this.getString(R.string.bluetoothdevice_not_exist));
        } else {
            try {
                // Bonded devices are added first, in the set's iteration order and without
                // duplicates. Discovery then adds more through the receiver.
                if (this.bluetoothAdapter.isEnabled()) {
                    Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
                    if (!pairedDevices.isEmpty()) {
                        Iterator iterator = pairedDevices.iterator();

                        while (iterator.hasNext()) {
                            BluetoothDevice device = (BluetoothDevice) iterator.next();
                            if (!this.devices.contains(device)) {
                                this.devices.add(device);
                            }
                        }

                        this.deviceAdapter.updateDataSource(this.devices);
                        this.deviceAdapter.notifyDataSetChanged();
                    }

                    this.bluetoothAdapter.startDiscovery();
                } else {
                    // Asks the user to turn Bluetooth on. The answer comes back in
                    // onActivityResult with request code 10.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    this.startActivityForResult(enableBtIntent, 10);
                }
            } catch (SecurityException exception) {
                // A SecurityException from any call in this block shows a no-permission toast and
                // leaves the dialog open.
                this.showLongOrShortToast(this.getString(R.string.bluetoothdevice_no_permission));
            }

        }
    }
}
