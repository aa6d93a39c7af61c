/*
 * Robolectric tests of online payment for a table's bill. setUp sets the login user and table 101,
 * loads store info and sends an order through pos(). Each test opens TableBillActivity, follows
 * its pay button to CashierDeskActivity, picks a QR or barcode payway and drives the screens that
 * follow. No activity is launched by Robolectric itself: start() takes the request a screen queued
 * for a result and builds the target from it, and done() later returns that screen's result to its
 * opener. Outcomes are read from screen texts, from the unfinished pay flows PayFlowManager loads
 * from the app database, and from HTTP calls to the pay host.
 */
package com.telvebex.fwyzl;

import static com.telvebex.fwyzl.TestSupport.text;
import static com.telvebex.fwyzl.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.telvebex.core.domain.handler.PayBaseHandler;
import com.telvebex.core.enums.Payway;
import com.telvebex.fwyzl.activity.TableBillActivity;
import com.telvebex.fwyzl.activity.pay.CashierDeskActivity;
import com.telvebex.fwyzl.activity.pay.PopPayBarcodeActivity;
import com.telvebex.fwyzl.activity.pay.PopPayQrcodeActivity;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.activity.share.CaptureActivity;
import com.telvebex.fwyzl.config.AppConfig;
import com.telvebex.fwyzl.config.ConfigConst;
import com.telvebex.fwyzl.model.OrderPayFlow;
import com.telvebex.fwyzl.model.OrderPayFlowContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.pay.PayFlowManager;
import app.pay2.PayResponse;
import app.pay2.PayServiceFactory;
import app.pay2.PayUtil;
import app.server.StoreInfo;
import app.server.TableInfo;
import pay.api.PayChannel;

@RunWith(RobolectricTestRunner.class)
public class OnlinePaymentTest {

    /**
     * Payment codes for the barcode tests; the Wx barcode payway accepts WX_CODE and refuses
     * ALI_CODE.
     */
    private static final String WX_CODE = "134567890123456789";
    private static final String ALI_CODE = "281234567890123456";

    private FWYZLApplication app;
    /**
     * Maps each screen that start() built to the for-result request that opened it, so done() can
     * answer under the right request code.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    /**
     * Every controller build() creates, kept so tearDown can take each one down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * When true, build() turns on retainState in every activity it builds, so the whole flow runs
     * as the SaaS build; it must be set before desk() is called.
     */
    private boolean saas;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = (FWYZLApplication) RuntimeEnvironment.getApplication();
        // As on a device, a screen the manifest does not list cannot be started.
        shadowOf(app).checkActivities(true);
        AppConfig config = FWYZLApplication.getAppConfig();
        config.DogNo = "900001";
        config.DogPwd = "900001";
        config.PrintMode = ConfigConst.PrintMode_Disable;
        // The user is set directly rather than through LoginActivity; pos() sends the same 2001
        // credentials.
        app.getLoginUser().setAccount("2001");
        app.getLoginUser().setPassword("2001");
        TableInfo table = new TableInfo();
        table.deskNo = "101";
        table.deskName = "A1";
        // Table 101, named A1, becomes the current table; pos() addresses DeskNo 101, and desk()
        // titles the bill A1.
        app.getTableManager().setCurrTableInfo(table);
        // Store info is parsed from the server's answer to CheckServerStatus.
        app.setStoreInfo(StoreInfo.parseStoreInfo(pos("CheckServerStatus", "")));
        // Orders one item 10101 for two guests at table 101; this is the bill that the tests
        // expect to show 38.00 unpaid.
        pos("wxOrderPack", "<CustCount>2</CustCount><WaiterMan>1001</WaiterMan><OrderDetail><Row foodNo=\"10101\" SaleQty=\"1\" ItemSeq=\"1\""
                + " SuitIndex=\"0\" PrintState=\"0\"/></OrderDetail>");
    }

    @After
    public void tearDown() {
        // Each built screen is paused, stopped and destroyed so that none outlives its test.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void qrTradeIsShownAndPaidByTheCustomer() throws Exception {
        payByQr();
    }

    @Test
    public void saasQrTradeIsShownAndPaidByTheCustomer() throws Exception {
        // saas and the new DogNo are both set before store info is reloaded, because pos() sends
        // the current DogNo.
        saas = true;
        FWYZLApplication.getAppConfig().DogNo = "9001-A01";
        app.setStoreInfo(StoreInfo.parseStoreInfo(pos("CheckServerStatus", "")));
        payByQr();
    }

    @Test
    public void unpaidQrTradeTimesOutAndIsClosed() throws Exception {
        CashierDeskActivity desk = desk();
        pick(desk, R.string.fwyzl_payway_wxpay_qrcode);
        PopPayQrcodeActivity qr = startWhenAsked(desk, PopPayQrcodeActivity.class);
        OrderPayFlowContent trade = unfinishedTrade();
        // A visible query button means the trade is waiting on the customer; the empty status and
        // the visible cancel button show that nothing was paid.
        await(() -> qr.findViewById(R.id.button_query).getVisibility() == View.VISIBLE);
        assertEquals("", text(qr, R.id.text_status));
        assertEquals(View.VISIBLE, qr.findViewById(R.id.button_cancel).getVisibility());
        // Confirming an unpaid trade closes it: the pay host answers a later scan with "Trade
        // closed", and no unfinished flow is left for 900001.
        qr.findViewById(R.id.button_confirm).performClick();
        await(qr::isFinishing);
        assertEquals("Trade closed", get(payUrl(trade)));
        assertTrue(PayFlowManager.getDefaultManager().loadUnfinishedOnlinePayFlows(app.getDatabase(), "900001").getData().isEmpty());
    }

    @Test
    public void checkingAnUnpaidQrTradeLeavesItUnfinished() throws Exception {
        // The first desk opens a QR trade and leaves it open; a second desk for the same bill then
        // lists it as unfinished.
        CashierDeskActivity first = desk();
        pick(first, R.string.fwyzl_payway_wxpay_qrcode);
        startWhenAsked(first, PopPayQrcodeActivity.class);
        unfinishedTrade();
        CashierDeskActivity desk = desk();
        RecyclerView unfinished = desk.findViewById(R.id.unfinished_flow_recyclerview);
        await(() -> unfinished.findViewHolderForAdapterPosition(0) != null);
        // Counting toasts before the click lets the wait end on the one the check shows.
        int toasts = ShadowToast.shownToastCount();
        unfinished.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_first).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        // The check keeps the flow: one unfinished flow remains, and 38.00 is still unpaid.
        assertEquals(1, PayFlowManager.getDefaultManager().loadUnfinishedOnlinePayFlows(app.getDatabase(), "900001").getData().size());
        assertTrue(text(desk, R.id.not_paid_amount).endsWith("38.00"));
    }

    @Test
    public void scannedBarcodeIsPaid() throws Exception {
        CashierDeskActivity desk = desk();
        PopPayBarcodeActivity pay = scanToPay(desk, WX_CODE);
        await(() -> text(pay, R.id.payStatusTextView).startsWith("Paid 38.00"));
        // The barcode screen opens its confirm box with request code 1002, and confirm() fails on
        // any other code.
        confirm(pay, 1002);
        // done() returns the screen's result to the desk, which then shows 0.00 unpaid.
        assertEquals(Activity.RESULT_OK, done(desk, pay));
        await(() -> text(desk, R.id.not_paid_amount).endsWith("0.00"));
    }

    @Test
    public void barcodeOfAnotherWalletIsRefused() throws Exception {
        CashierDeskActivity desk = desk();
        PopPayBarcodeActivity pay = scanToPay(desk, ALI_CODE);
        await(() -> text(pay, R.id.payStatusTextView).startsWith("Payment code " + ALI_CODE + " is not valid"));
        // The refused code leaves its flow unfinished and in the prepare state, and the bill stays
        // at 38.00.
        OrderPayFlow flow = PayFlowManager.getDefaultManager().loadUnfinishedOnlinePayFlows(app.getDatabase(), "900001").getData().get(0);
        assertTrue(flow.isPrepare());
        assertTrue(text(desk, R.id.not_paid_amount).endsWith("38.00"));
    }

    @Test
    public void paidTradeIsRefundedOnceThroughItsChannel() throws Exception {
        CashierDeskActivity desk = desk();
        PopPayBarcodeActivity pay = scanToPay(desk, WX_CODE);
        confirm(pay, 1002);
        // The first WxBarcode flow that getPayFlowList returns gives the PayNo, host and trade
        // number the refund needs.
        OrderPayFlowContent trade = PayFlowManager.getDefaultManager().getPayFlowList(true, app.getDatabase(), "900001", Payway.WxBarcode)
                .getData().get(0).parsePayContent();
        PayChannel channel = PayServiceFactory.getPayServiceByPayNo(trade.PayNo);
        // The full 38.00 refund succeeds; a further 1.00 goes beyond what is left and comes back
        // with a message containing "exceeds".
        assertTrue(refund(channel, trade, "38.00").isSuccess());
        PayResponse again = refund(channel, trade, "1.00");
        assertFalse(again.isSuccess());
        assertTrue(again.getResultMsg(), again.getResultMsg().contains("exceeds"));
    }

    // ---- helpers

    /** The table's bill paid by a WeChat QR code the customer scans. */
    private void payByQr() throws Exception {
        CashierDeskActivity desk = desk();
        pick(desk, R.string.fwyzl_payway_wxpay_qrcode);
        PopPayQrcodeActivity qr = startWhenAsked(desk, PopPayQrcodeActivity.class);
        OrderPayFlowContent trade = unfinishedTrade();
        // The dialog shows the bill's 38.00 before anything is paid.
        assertTrue(text(qr, R.id.text_amount).contains("38.00"));
        // Opening payUrl plays the customer's phone paying the trade; the host answers "Paid
        // 38.00".
        assertEquals("Paid 38.00", get(payUrl(trade)));
        // The dialog learns of the payment on its own: the confirm button turns to Done, and
        // cancel is hidden.
        await(() -> qr.getString(R.string.txtDone).equals(text(qr, R.id.button_confirm)));
        assertEquals(View.GONE, qr.findViewById(R.id.button_cancel).getVisibility());
        // The QR screen opens its confirm box with request code 2002.
        confirm(qr, 2002);
        assertEquals(Activity.RESULT_OK, done(desk, qr));
        await(() -> text(desk, R.id.not_paid_amount).endsWith("0.00"));
    }

    private PopPayBarcodeActivity scanToPay(CashierDeskActivity desk, String code) {
        // The camera permission is granted first, so CaptureActivity can open its preview without
        // a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        pick(desk, R.string.fwyzl_payway_wxpay_barcode);
        CaptureActivity scan = startWhenAsked(desk, CaptureActivity.class);
        // The scan is played only after the preview has been laid out: surfaceCreated and then
        // handleDecode are called directly with the code as a CODE_128 result.
        await(() -> scan.findViewById(R.id.capture_preview_layout).getWidth() > 0);
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.surface_view)).getHolder());
        scan.handleDecode(new Result(code, null, null, BarcodeFormat.CODE_128), null);
        // Decoding must finish the capture screen, after which the desk asks for the barcode pay
        // screen.
        assertTrue(scan.isFinishing());
        return startWhenAsked(desk, PopPayBarcodeActivity.class);
    }

    private PayResponse refund(PayChannel channel, OrderPayFlowContent trade, String amount) {
        List<PayResponse> got = new ArrayList<>();
        // A fresh trade number from PayUtil.genTradeNo is sent on each call, so the two refunds in
        // the test are separate requests for the same trade.
        channel.startRefund2(this, trade.PayHost, "900001", amount, "returned", trade.OutTradeNo, "", PayUtil.genTradeNo(), false,
                new PayBaseHandler<PayResponse>() {
                    @Override
                    public void onSuccess(String host, String message, PayResponse response) {
                        // Both failure callbacks throw, so only a response passed to onSuccess is
                        // returned; its isSuccess can still be false, as with the second refund.
                        got.add(response);
                    }

                    @Override
                    public void onFailure(String host, String message, Exception ex) {
                        throw new AssertionError(message, ex);
                    }

                    @Override
                    public void onFailure(String host, String message) {
                        throw new AssertionError(message);
                    }
                });
        // The answer arrives through the handler, so the result is collected in a list and
        // awaited.
        await(() -> !got.isEmpty());
        return got.get(0);
    }

    /** The online trade the open pay dialog registered, once the gateway has answered it. */
    private OrderPayFlowContent unfinishedTrade() {
        List<OrderPayFlow> flows = new ArrayList<>();
        // The database is polled with the current DogNo until at least one unfinished online flow
        // exists; empty reads add nothing, so the list is filled only on the pass that ends the
        // wait.
        await(() -> {
            flows.addAll(PayFlowManager.getDefaultManager().loadUnfinishedOnlinePayFlows(app.getDatabase(), FWYZLApplication.getAppConfig().DogNo).getData());
            return !flows.isEmpty();
        });
        return flows.get(0).parsePayContent();
    }

    /** What a customer's phone opens on scanning the trade's code. */
    private static String payUrl(OrderPayFlowContent trade) throws Exception {
        // OutTradeNo is URL-encoded so that reserved characters in it survive in the query.
        return "https://" + trade.PayHost + "/pay/scan?out=" + URLEncoder.encode(trade.OutTradeNo, "UTF-8");
    }

    private static void await(BooleanSupplier done) {
        TestSupport.waitFor(() -> {
            // Each poll first moves the main looper on by 500 ms, so posted and delayed UI work
            // runs between checks; how long polling lasts is up to TestSupport.waitFor.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.getAsBoolean();
        });
    }

    /** The cashier desk as the bill's pay button opens it, once its payways are listed. */
    private CashierDeskActivity desk() {
        TableBillActivity bill = build(TableBillActivity.class, new Intent().putExtra("title", "A1"));
        // The pay button is clicked only once it is enabled; the desk is then built from the
        // request the bill queued.
        await(() -> bill.findViewById(R.id.payButton).isEnabled());
        bill.findViewById(R.id.payButton).performClick();
        CashierDeskActivity desk = start(bill, CashierDeskActivity.class);
        // The desk is returned only after its payway list has items to pick from.
        await(() -> ((RecyclerView) desk.findViewById(R.id.paywayList)).getAdapter().getItemCount() > 0);
        return desk;
    }

    private <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        opened.add(controller);
        // retainState must be set on the controller's activity before setup() below runs onCreate.
        if (saas) {
            try {
                java.lang.reflect.Field field = BaseActivity.class.getDeclaredField("retainState");
                field.setAccessible(true);
                field.set(controller.get(), true);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return controller.setup().get();
    }

    private <T extends Activity> T start(Activity from, Class<T> cls) {
        // getNextStartedActivityForResult removes the request, so each request is used once; a
        // different target fails the assertion before anything is built.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        T screen = build(cls, request.intent);
        requests.put(screen, request);
        return screen;
    }

    private <T extends Activity> T startWhenAsked(Activity from, Class<T> cls) {
        // peek leaves the request queued for start() to take.
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return start(from, cls);
    }

    private int done(Activity from, Activity screen) {
        // Waits for the screen to finish, then calls the opener's onActivityResult with the stored
        // request code and the screen's own result code and data.
        await(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(from).callOnActivityResult(requests.get(screen).requestCode, shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultCode();
    }

    /** Answers the message box the screen opened with this request code. */
    private static void confirm(Activity screen, int requestCode) {
        // The message box is never built; the screen gets RESULT_OK as if OK had been tapped.
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        assertEquals(requestCode, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        shadowOf(screen).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent());
    }

    private static String get(String url) throws Exception {
        // Returns the whole response body, read as UTF-8.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Sends a POS command for table 101 to the stand-in server, as login and the order screens do. */
    private static String pos(String command, String fields) throws Exception {
        // A ClientCommand XML with user 2001 and the current DogNo; DogPass is 900001 even when
        // DogNo has been changed.
        String xml = "<ClientCommand><Command>" + command + "</Command><UserID>2001</UserID><UserPass>2001</UserPass><DogNo>" + FWYZLApplication.getAppConfig().DogNo + "</DogNo>"
                + "<DogPass>900001</DogPass><DeskNo>101</DeskNo>" + fields + "</ClientCommand>";
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.menuserver.example:8031").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The XML is URL-encoded and posted as the form field xmlFile.
            out.write(("xmlFile=" + URLEncoder.encode(xml, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The reply is returned as UTF-8 text; setUp parses it as store info or ignores it.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
