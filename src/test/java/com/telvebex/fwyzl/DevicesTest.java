/*
 * Robolectric tests drive the app's bill, cashier-desk, print, refund and login screens against
 * device services bound through the shadowed package manager, Bluetooth shadows and HTTP posts.
 * Most tests place an order with order(), open the bill screen and then follow its chain of
 * startActivityForResult requests: start() or startWhenAsked() builds each requested screen from
 * the queued intent and records the request, and done() hands the screen's result back to the
 * caller under that request's code. await() advances the main looper in 500 ms steps until a
 * condition holds. setUp resets the shared config and the static PRINTED lists, so each test
 * begins from the same state.
 */
package com.telvebex.fwyzl;

import static com.telvebex.fwyzl.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lkl.cloudpos.aidl.printer.SimulatedPrinter;
import com.lkl.cloudpos.aidl.system.AidlMerListener;
import com.lkl.cloudpos.aidl.system.AidlSystem;
import com.telvebex.fwyzl.activity.LoginActivity;
import com.telvebex.fwyzl.activity.TableBillActivity;
import com.telvebex.fwyzl.activity.ipos.IPosPrintActivity;
import com.telvebex.fwyzl.activity.lakala.LakalaPrintActivity;
import com.telvebex.fwyzl.activity.lakala.LakalaSystemActivity;
import com.telvebex.fwyzl.activity.lakala.PopPayLakalaActivity;
import com.telvebex.fwyzl.activity.lakala.RefundLakalaActivity;
import com.telvebex.fwyzl.activity.newland.NewlandPrintActivity;
import com.telvebex.fwyzl.activity.newland.PopNewlandPayActivity;
import com.telvebex.fwyzl.activity.newland.RefundNewlandActivity;
import com.telvebex.fwyzl.activity.pay.CashierDeskActivity;
import com.telvebex.fwyzl.activity.shangrui.ShangruiPrintActivity;
import com.telvebex.fwyzl.activity.share.BluetoothDeviceSearchActivity;
import com.telvebex.fwyzl.activity.share.MessageBoxActivity;
import com.telvebex.fwyzl.activity.woyouxinxi.WoyouxinxiPrintActivity;
import com.telvebex.fwyzl.config.AppConfig;
import com.telvebex.fwyzl.config.ConfigConst;
import com.welvovan.cloudpos.aidl.SimulatedDeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.db.SettingsStore;
import app.pay.PayFlowManager;
import app.server.StoreInfo;
import app.server.TableInfo;
import printer.SimulatedPrinterService;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    private FWYZLApplication app;
    /**
     * Maps each screen built by start() to the request that opened it, so done() can answer with
     * the right request code; done() therefore needs a screen that went through start().
     */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Started before the app state is filled in; the order and menu posts made by the tests
        // are expected to be answered by this server.
        TestSupport.startServer();
        app = (FWYZLApplication) RuntimeEnvironment.getApplication();
        AppConfig config = FWYZLApplication.getAppConfig();
        // Dog number, login account and table 101 match the values hard-coded in order()'s XML and
        // menu()'s d=900001, and table name A1 matches the "title" extra the bill screen is opened
        // with.
        config.DogNo = "900001";
        config.DogPwd = "900001";
        config.PrintMode = ConfigConst.PrintMode_Local;
        app.getLoginUser().setAccount("2001");
        app.getLoginUser().setPassword("2001");
        TableInfo table = new TableInfo();
        table.deskNo = "101";
        table.deskName = "A1";
        app.getTableManager().setCurrTableInfo(table);
        app.setStoreInfo(new StoreInfo());
        app.getStoreInfo().setDogNo("900001");
        // The three PRINTED lists are static and outlive a single test, so they are emptied here,
        // or one test could pass on another's printout.
        SimulatedPrinter.PRINTED.clear();
        SimulatedDeviceService.PRINTED.clear();
        SimulatedPrinterService.PRINTED.clear();
    }

    // ---- printing

    @Test
    public void billPrintsOnTheLakalaTerminalPrinter() throws Exception {
        // Set before the bill screen opens, so its print button asks for the Lakala print screen.
        FWYZLApplication.getAppConfig().DeviceType = ConfigConst.DeviceType_Lakala;
        // Only the printer is given; the system service binder stays null.
        serve("lkl_cloudpos_mid_service", lakala(new SimulatedPrinter(), null));
        // Two of item 10101, which the assertion below expects on paper as "Kung Pao Chicken".
        order("10101", "2");
        LakalaPrintActivity print = printBill(LakalaPrintActivity.class);
        await(print::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(print).getResultCode());
        assertTrue(SimulatedPrinter.PRINTED.stream().anyMatch(line -> line.contains("Kung Pao Chicken")));
    }

    @Test
    public void eachOtherTerminalPrintsTheBillThroughItsPrinterService() throws Exception {
        // One order, placed once; every row of the table below prints this same bill.
        order("20101", "1");
        // Each row: device type, the print screen expected for it, the service action it binds to,
        // the binder that answers, and the list the printed lines land in.
        Object[][] devices = {
                {ConfigConst.DeviceType_Xindalu, NewlandPrintActivity.class, "nld_cloudpos_device_service", new SimulatedDeviceService(), SimulatedDeviceService.PRINTED},
                {ConfigConst.DeviceType_Shangmi, WoyouxinxiPrintActivity.class, "woyou.aidlservice.jiuiv5.IWoyouService", new SimulatedPrinterService(null), SimulatedPrinterService.PRINTED},
                {ConfigConst.DeviceType_iPos, IPosPrintActivity.class, "ipos", new SimulatedPrinterService(app), SimulatedPrinterService.PRINTED},
                {ConfigConst.DeviceType_Shangrui, ShangruiPrintActivity.class, "shangrui", new SimulatedPrinterService(null), SimulatedPrinterService.PRINTED}};
        for (Object[] device : devices) {
            FWYZLApplication.getAppConfig().DeviceType = (Integer) device[0];
            serve((String) device[2], (IBinder) device[3]);
            List<?> printed = (List<?>) device[4];
            // Shangmi, iPos and Shangrui share SimulatedPrinterService.PRINTED, so without
            // clearing a later row could pass on an earlier row's "Cola".
            printed.clear();
            Activity print = printBill((Class<? extends Activity>) device[1]);
            await(print::isFinishing);
            // The class name labels the failure, so it shows which row broke.
            assertEquals(device[1].toString(), Activity.RESULT_OK, shadowOf(print).getResultCode());
            assertTrue(device[1].toString(), printed.stream().anyMatch(line -> line.toString().contains("Cola")));
        }
    }

    @Test
    public void aPrinterOutOfPaperPrintsNothingAndCancels() throws Exception {
        FWYZLApplication.getAppConfig().DeviceType = ConfigConst.DeviceType_iPos;
        SimulatedPrinterService printer = new SimulatedPrinterService(app);
        // With paperOut set, the screen is expected to finish with RESULT_CANCELED and send
        // nothing to PRINTED.
        printer.paperOut = true;
        serve("ipos", printer);
        order("10101", "1");
        IPosPrintActivity print = printBill(IPosPrintActivity.class);
        await(print::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(print).getResultCode());
        assertTrue(SimulatedPrinterService.PRINTED.isEmpty());
    }

    @Test
    public void billPrintsOnAPickedBluetoothPrinter() throws Exception {
        FWYZLApplication.getAppConfig().DeviceType = ConfigConst.DeviceType_Mobile;
        // Both Bluetooth permissions are granted and the adapter is enabled so the search screen
        // can list bonded devices.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("BT-58 printer");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // Exactly one bonded device, so the list below must hold one row, at position 0.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        order("20101", "1");
        BluetoothDeviceSearchActivity search = printBill(BluetoothDeviceSearchActivity.class);
        ListView devices = search.findViewById(R.id.lvDeviceList);
        assertEquals(1, devices.getCount());
        assertEquals("BT-58 printer", ((TextView) devices.getAdapter().getView(0, null, devices).findViewById(android.R.id.text1)).getText().toString());
        // Picking row 0 connects to the printer and sends the bill; the screen then finishes with
        // RESULT_OK.
        devices.performItemClick(null, 0, 0);
        await(search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The socket is read from the private field "bluetoothPrinter" of the screen and its field
        // "socket" by reflection.
        BluetoothSocket socket = ReflectionHelpers.getField(ReflectionHelpers.getField(search, "bluetoothPrinter"), "socket");
        // The shadow socket's output-stream sink returns the bytes the screen wrote to the socket.
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[sent.available()];
        sent.read(bytes);
        // The bytes are decoded as GBK before looking for the dish name.
        assertTrue(new String(bytes, "GBK").contains("Cola"));
    }

    @Test
    public void theLakalaTerminalsSerialNumberIsKeptByTheLoginScreen() {
        // The system service reports "LKL0001" as serial number; its other getters return empty
        // strings and getMerMsg does nothing.
        serve("lkl_cloudpos_mid_service", lakala(null, new AidlSystem.Stub() {
            public String getSerialNo() { return "LKL0001"; }
            public String getIMSI() { return ""; }
            public String getIMEI() { return ""; }
            public String getAndroidOsVersion() { return ""; }
            public void getMerMsg(AidlMerListener listener) { }
        }));
        // The login screen is built first so it exists to receive the system screen's result.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LakalaSystemActivity system = Robolectric.buildActivity(LakalaSystemActivity.class).setup().get();
        await(system::isFinishing);
        // The system screen was built directly rather than started from login, so its result is
        // delivered by hand with request code 11 instead of through done().
        shadowOf(login).callOnActivityResult(11, shadowOf(system).getResultCode(), shadowOf(system).getResultIntent());
        assertEquals("LKL0001", SettingsStore.getTerminalSn(login));
    }

    // ---- bank card on the terminals

    @Test
    public void cardPaymentOnTheLakalaTerminalIsRecorded() throws Exception {
        FWYZLApplication.getAppConfig().DeviceType = ConfigConst.DeviceType_Lakala;
        order("10101", "1");
        CashierDeskActivity desk = desk();
        PopPayLakalaActivity pay = payway(desk, PopPayLakalaActivity.class);
        // Consumes the terminal intent the pay screen started for result and checks its package,
        // proc_cd and amount; one of item 10101 gives an amount of "38.0".
        Intent terminal = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals("com.lkl.cloudpos.payment", terminal.getComponent().getPackageName());
        assertEquals("000000", terminal.getStringExtra("proc_cd"));
        assertEquals("38.0", terminal.getStringExtra("amt"));
        // The result carries pay_tp "0" and a txndetail JSON with systraceno 000777; the last
        // assertion expects that trace number inside the first recorded pay flow.
        shadowOf(pay).receiveResult(terminal, Activity.RESULT_OK,
                new Intent().putExtra("pay_tp", "0").putExtra("txndetail", "{\"systraceno\":\"000777\"}"));
        assertEquals(Activity.RESULT_OK, done(desk, pay));
        // After a successful card payment the unpaid amount drops to 0.00.
        await(() -> text(desk, R.id.not_paid_amount).endsWith("0.00"));
        assertTrue(PayFlowManager.getDefaultManager().getPayFlows().get(0).PayContent.contains("000777"));
    }

    @Test
    public void aPaymentCancelledAtTheTerminalLeavesTheBillUnpaid() throws Exception {
        FWYZLApplication.getAppConfig().DeviceType = ConfigConst.DeviceType_Lakala;
        order("10101", "1");
        CashierDeskActivity desk = desk();
        PopPayLakalaActivity pay = payway(desk, PopPayLakalaActivity.class);
        Intent terminal = shadowOf(pay).getNextStartedActivityForResult().intent;
        // A cancel carrying a "reason" extra is expected to show pay_failed followed by the reason
        // in parentheses.
        shadowOf(pay).receiveResult(terminal, Activity.RESULT_CANCELED, new Intent().putExtra("reason", "card removed"));
        assertEquals(pay.getString(R.string.pay_failed) + "(card removed)", messageBox(pay));
        // A back-key down and up close the pay screen after the message box, so it finishes with
        // RESULT_CANCELED.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, done(desk, pay));
        // The cancelled payment leaves the full 38.00 unpaid.
        await(() -> text(desk, R.id.not_paid_amount).endsWith("38.00"));
    }

    @Test
    public void aPaymentCancelledAtTheTerminalWithoutAReasonSaysItFailed() throws Exception {
        FWYZLApplication.getAppConfig().DeviceType = ConfigConst.DeviceType_Lakala;
        order("10101", "1");
        PopPayLakalaActivity pay = payway(desk(), PopPayLakalaActivity.class);
        Intent terminal = shadowOf(pay).getNextStartedActivityForResult().intent;
        // With no "reason" extra the message is the bare pay_failed string, with no parentheses.
        shadowOf(pay).receiveResult(terminal, Activity.RESULT_CANCELED, new Intent());
        assertEquals(pay.getString(R.string.pay_failed), messageBox(pay));
    }

    @Test
    public void cardPaymentOnTheNewlandTerminalIsRecorded() throws Exception {
        FWYZLApplication.getAppConfig().DeviceType = ConfigConst.DeviceType_Xindalu;
        order("20102", "1");
        CashierDeskActivity desk = desk();
        PopNewlandPayActivity pay = payway(desk, PopNewlandPayActivity.class);
        Intent terminal = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals("com.newland.caishen", terminal.getComponent().getPackageName());
        // Unlike the Lakala case, only txndetail is returned; no pay_tp extra is sent.
        shadowOf(pay).receiveResult(terminal, Activity.RESULT_OK, new Intent().putExtra("txndetail", "{\"systraceno\":\"000888\"}"));
        assertEquals(Activity.RESULT_OK, done(desk, pay));
        await(() -> text(desk, R.id.not_paid_amount).endsWith("0.00"));
    }

    @Test
    public void refundOnTheLakalaTerminalIsMarkedDoneAndACancelledOneStaysListed() throws Exception {
        RefundLakalaActivity refunds = Robolectric.buildActivity(RefundLakalaActivity.class).setup().get();
        RecyclerView list = refunds.findViewById(R.id.swipe_target);
        // The refund list loads two entries before any refund is tried.
        await(() -> list.getAdapter().getItemCount() == 2);
        // Refunds the first row; the terminal intent carries proc_cd 200000 and that row's order
        // number.
        Intent terminal = refund(refunds, list);
        assertEquals("com.lkl.cloudpos.payment", terminal.getComponent().getPackageName());
        assertEquals("200000", terminal.getStringExtra("proc_cd"));
        assertEquals("LKL20240601001", terminal.getStringExtra("order_no"));

        // A refused refund shows pay_refund_fail plus the reason, and the order stays in the
        // server's GetLakalaFjz answer.
        shadowOf(refunds).receiveResult(terminal, Activity.RESULT_CANCELED, new Intent().putExtra("reason", "declined"));
        assertEquals(refunds.getString(R.string.pay_refund_fail) + "(declined)", messageBox(refunds));
        assertTrue(menu("GetLakalaFjz").contains("LKL20240601001"));

        // The same first row is refunded again; this time success removes it, leaving one row, and
        // drops it from the server's answer.
        terminal = refund(refunds, list);
        shadowOf(refunds).receiveResult(terminal, Activity.RESULT_OK, new Intent());
        await(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(menu("GetLakalaFjz").contains("LKL20240601001"));
    }

    @Test
    public void refundOnTheNewlandTerminalSendsTheTraceNumberAndIsMarkedDone() throws Exception {
        RefundNewlandActivity refunds = Robolectric.buildActivity(RefundNewlandActivity.class).setup().get();
        RecyclerView list = refunds.findViewById(R.id.leftListView);
        await(() -> list.getAdapter().getItemCount() == 2);
        Intent terminal = refund(refunds, list);
        assertEquals("com.newland.caishen", terminal.getComponent().getPackageName());
        // The Newland refund passes the row's trace number 000123 rather than an order number.
        assertEquals("000123", terminal.getStringExtra("systraceno"));
        shadowOf(refunds).receiveResult(terminal, Activity.RESULT_OK, new Intent());
        await(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(menu("GetLakalaFjz").contains("LKL20240601001"));
    }

    // ---- helpers

    private static void await(BooleanSupplier done) {
        // TestSupport.waitFor repeats this check; each pass first runs 500 ms of main-looper time
        // so posted work and delayed callbacks can run.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.getAsBoolean();
        });
    }

    /** The device service the print screen binds to: found by its action, answered by the stand-in. */
    private void serve(String action, IBinder binder) {
        // The component name is built from the action, so each action gets its own component and
        // repeated calls in one test reuse it.
        ComponentName service = new ComponentName("device." + action, "device.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        // The intent filter lets an intent for this action resolve to the component, and
        // bindService on it then delivers the given binder.
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(action));
        shadowOf(app).setComponentNameAndServiceForBindService(service, binder);
    }

    private static IBinder lakala(SimulatedPrinter printer, AidlSystem system) {
        // Only getSystemService and getPrinter are overridden; a null system argument makes
        // getSystemService return null.
        return new com.lkl.cloudpos.aidl.AidlDeviceService.Stub() {
            @Override
            public IBinder getSystemService() {
                return system == null ? null : system.asBinder();
            }

            @Override
            public IBinder getPrinter() {
                return printer;
            }
        };
    }

    /** Prints the table's bill from the bill screen and opens the print screen it asks for. */
    private <T extends Activity> T printBill(Class<T> cls) {
        TableBillActivity bill = Robolectric.buildActivity(TableBillActivity.class, new Intent().putExtra("title", "A1")).setup().get();
        // Waits until the pay button is enabled, taken here as the bill having loaded, before
        // clicking print.
        await(() -> bill.findViewById(R.id.payButton).isEnabled());
        bill.findViewById(R.id.printBill).performClick();
        return startWhenAsked(bill, cls);
    }

    private CashierDeskActivity desk() {
        // Opens the bill for table A1 the same way printBill does, then follows the pay button to
        // the cashier desk.
        TableBillActivity bill = Robolectric.buildActivity(TableBillActivity.class, new Intent().putExtra("title", "A1")).setup().get();
        await(() -> bill.findViewById(R.id.payButton).isEnabled());
        bill.findViewById(R.id.payButton).performClick();
        CashierDeskActivity desk = start(bill, CashierDeskActivity.class);
        // Waits until the payway list has rows, so payway() has something to bind.
        await(() -> ((RecyclerView) desk.findViewById(R.id.paywayList)).getAdapter().getItemCount() > 0);
        return desk;
    }

    /** Picks the bank-card payway on the cashier desk. */
    private <T extends Activity> T payway(CashierDeskActivity desk, Class<T> cls) {
        RecyclerView ways = desk.findViewById(R.id.paywayList);
        RecyclerView.Adapter adapter = ways.getAdapter();
        // Binds each position in turn into a fresh view holder of type 0 and clicks the first
        // whose tv_name equals payway_pos_card; the loop ends only on that match.
        for (int i = 0; ; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(ways, 0);
            adapter.bindViewHolder(holder, i);
            if (desk.getString(R.string.payway_pos_card).equals(((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString())) {
                holder.itemView.performClick();
                break;
            }
        }
        return startWhenAsked(desk, cls);
    }

    private static Intent refund(Activity refunds, RecyclerView list) {
        // Binds row 0 into a fresh holder and clicks its refund button; the returned intent is the
        // terminal request, taken off the queue so the next call gets the next request.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.btnRefund).performClick();
        return shadowOf(refunds).getNextStartedActivityForResult().intent;
    }

    private static String messageBox(Activity from) {
        // Waits for a started-for-result request, consumes it, checks it targets
        // MessageBoxActivity and returns its "message" extra.
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent box = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(MessageBoxActivity.class.getName(), box.getComponent().getClassName());
        return box.getStringExtra("message");
    }

    private <T extends Activity> T start(Activity from, Class<T> cls) {
        // Consumes the next started-for-result request, checks its target class, and builds the
        // screen from that intent so its extras reach the screen.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, request.intent).setup().get();
        requests.put(screen, request);
        return screen;
    }

    private <T extends Activity> T startWhenAsked(Activity from, Class<T> cls) {
        // peek does not consume the request, so start() still finds it afterwards.
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return start(from, cls);
    }

    private int done(Activity from, Activity screen) {
        // Screens are built separately here, so once the screen finishes its result code and
        // intent are passed to the caller's onActivityResult under the recorded request code.
        await(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(from).callOnActivityResult(requests.get(screen).requestCode, shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultCode();
    }

    /** Puts dishes on table 101 as the order screens would. */
    private String order(String food, String qty) throws Exception {
        // Posts a form field xmlFile holding a URL-encoded wxOrderPack command with one Row for
        // the given item and quantity; credentials, dog and desk numbers match setUp. Returns the
        // response body.
        return post("http://www.menuserver.example:8031", "xmlFile=" + URLEncoder.encode("<ClientCommand><Command>wxOrderPack</Command>"
                + "<UserID>2001</UserID><UserPass>2001</UserPass><DogNo>900001</DogNo><DeskNo>101</DeskNo><CustCount>2</CustCount>"
                + "<WaiterMan>1001</WaiterMan><OrderDetail><Row foodNo=\"" + food + "\" SaleQty=\"" + qty
                + "\" ItemSeq=\"1\" SuitIndex=\"0\" PrintState=\"0\"/></OrderDetail></ClientCommand>", "UTF-8"));
    }

    /** The menu API's answer, as another terminal would see it. */
    private static String menu(String act) throws Exception {
        // Asks the menu API for the given act with dog number 900001 and returns the reply as
        // text.
        return post("https://www.menu-host.example/menu/api/FwyzlApi.aspx", "act=" + act + "&d=900001");
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST; the body is written as UTF-8 and the stream
        // closed before the whole response is read, also as UTF-8.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
