/*
 * Keeps one process-wide binding to the payment hardware service and exposes that service's
 * card-reading module once connected. initPaySDK drops any earlier binding, then binds by action
 * and package. The connection callbacks fill readCardOptV2 and report the outcome to the listener.
 * When binding is refused, the listener hears of the failure at once. readCardOptV2 is null
 * outside a live connection.
 */
package app.paysdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.DeviceProvide;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

/**
 * 绑定商米支付硬件服务，连接后提供读卡模块。
 */
public class PaySdkManager {

    public interface ConnectListener {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    private static final PaySdkManager instance = new PaySdkManager();

    /**
     * Set only in onServiceConnected; cleared on disconnect and by destroyPaySDK, so callers check
     * it for null before use.
     */
    public ReadCardOptV2 readCardOptV2;
    private Context context;
    private ConnectListener listener;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DeviceProvide provide = DeviceProvide.Stub.asInterface(service);
            try {
                // A null interface and a remote failure both leave the module null, which the
                // listener then receives as a disconnect.
                readCardOptV2 = provide == null ? null : provide.getReadCardOptV2();
            } catch (RemoteException e) {
                readCardOptV2 = null;
            }
            if (readCardOptV2 != null) {
                listener.onConnectPaySDK();
            } else {
                listener.onDisconnectPaySDK();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            readCardOptV2 = null;
            listener.onDisconnectPaySDK();
        }
    };

    public static PaySdkManager getInstance() {
        return instance;
    }

    public void initPaySDK(Context context, ConnectListener listener) {
        // Unbinds any earlier connection first, so repeated init calls keep a single binding.
        destroyPaySDK();
        // The application context keeps the binding from holding on to an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        Intent intent = new Intent("sunmi.intent.action.PAY_HARDWARE");
        intent.setPackage("com.sunmi.pay.hardware_v3");
        if (!this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onDisconnectPaySDK();
        }
    }

    public void destroyPaySDK() {
        // context is non-null only after initPaySDK, so a second destroy does not unbind again.
        if (context != null) {
            context.unbindService(connection);
            context = null;
        }
        readCardOptV2 = null;
    }
}
