/*
 * Drives the table bill, discount and cashier-desk screens end to end under Robolectric, while
 * orders, step payments and table checks go to the POS over HTTP. Each test seeds table 101
 * through pos() and opens screens with build(). It then walks from one screen to the next with
 * start() and done(). start() takes the caller's oldest request for a result, pauses the caller
 * and builds the target. done() waits for the target to finish, hands its result back under the
 * recorded request code and resumes the caller. The requests and screens maps tie these calls
 * together, and await() runs the main looper between polls.
 */
package com.telvebex.fwyzl;

import static com.telvebex.fwyzl.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.PosCashier;
import com.telvebex.core.enums.Payway;
import com.telvebex.fwyzl.activity.BillDiscountActivity;
import com.telvebex.fwyzl.activity.BillDiscountAuthActivity;
import com.telvebex.fwyzl.activity.HomeActivity;
import com.telvebex.fwyzl.activity.OrderPayFlowActivity;
import com.telvebex.fwyzl.activity.TableBillActivity;
import com.telvebex.fwyzl.activity.pay.CashierDeskActivity;
import com.telvebex.fwyzl.activity.pay.PayManualActivity;
import com.telvebex.fwyzl.activity.pay.PopPayCashActivity;
import com.telvebex.fwyzl.activity.pay.PopPaySubmitActivity;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.activity.share.PopSendToClientFailedActivity;
import com.telvebex.fwyzl.config.AppConfig;
import com.telvebex.fwyzl.config.ConfigConst;
import com.telvebex.fwyzl.model.PaywayItem;
import com.telvebex.fwyzl.view.widget.CusClearTitleEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.pay.PayFlowManager;
import app.server.TableInfo;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    private FWYZLApplication app;
    /**
     * Maps each screen made by start() to the request that opened it; done() reads the request
     * code from here.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    /**
     * Holds the controller of every screen made by build(), so start() can pause and done() can
     * resume the screen underneath.
     */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
    /**
     * When true, build() sets BaseActivity's retainState to true on each new screen before it is
     * created; tests set it before opening any screen.
     */
    private boolean saas;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = (FWYZLApplication) RuntimeEnvironment.getApplication();
        AppConfig config = FWYZLApplication.getAppConfig();
        config.DogNo = "900001";
        config.DogPwd = "900001";
        config.PrintMode = ConfigConst.PrintMode_Disable;
        app.getLoginUser().setAccount("2001");
        app.getLoginUser().setPassword("2001");
        TableInfo table = new TableInfo();
        table.deskNo = "101";
        table.deskName = "A1";
        app.getTableManager().setCurrTableInfo(table);
    }

    @Test
    public void billListsTheTablesDishesAndTheAmountDue() throws Exception {
        // Two order lines give two rows. 2 x 38.00 for 10101 plus 8.00 for 20101 makes 84.00; with
        // no discount, total, subtotal and amount due agree and the discount row is hidden.
        order("10101", "2");
        order("20101", "1");
        TableBillActivity bill = bill();
        assertEquals(2, ((ListView) bill.findViewById(R.id.billListView)).getCount());
        assertEquals("84.00", text(bill, R.id.billTotal));
        assertEquals("84.00", text(bill, R.id.subAmount));
        assertEquals("84.00", text(bill, R.id.shouldPay));
        assertEquals(View.GONE, bill.findViewById(R.id.discount_amount_layout).getVisibility());
    }

    @Test
    public void aSettledStepBillIsFinishedAndTheTableClosed() throws Exception {
        order("10101", "1");
        // The dish's 38.00 is first paid as a step payment from another terminal. Pressing pay
        // then leads to two confirmations, request codes 12 and 13, each answered OK. After that
        // the bill finishes with RESULT_OK and the POS reports the table closed.
        assertTrue(pos("PayDesk", "<CommandExt>StepPay</CommandExt><OrderPay><Data PayNo=\"SC01\" PayAmt=\"38\" /></OrderPay>").contains("<ReturnCode>0</ReturnCode>"));
        TableBillActivity bill = bill();
        bill.findViewById(R.id.payButton).performClick();
        confirm(bill, 12);
        confirm(bill, 13);
        await(bill::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bill).getResultCode());
        assertTrue(pos("GetDeskPaymentInfo", "").contains("Table 101 is not open"));
    }

    @Test
    public void discountBeyondTheCashiersLimitIsAuthorisedByTheManager() throws Exception {
        // The cashier's limits are 80, so a 70 percent entry is sent on to
        // BillDiscountAuthActivity, where credentials 0000/0000 authorise it. Each done() passes a
        // result one level down, from auth to discount and then from discount to bill.
        app.getLoginUser().setCashier(cashier("2001", 80, 80, 'Y'));
        order("10101", "2");
        order("20101", "1");
        TableBillActivity bill = bill();
        bill.findViewById(R.id.discountButton).performClick();
        BillDiscountActivity discount = start(bill, BillDiscountActivity.class);
        type(discount, R.id.editDiscountPercent, "70");
        discount.findViewById(R.id.btnConfirm).performClick();
        BillDiscountAuthActivity auth = start(discount, BillDiscountAuthActivity.class);
        type(auth, R.id.cashier_code_input, "0000");
        type(auth, R.id.password_input, "0000");
        auth.findViewById(R.id.confirm_button).performClick();
        assertEquals(Activity.RESULT_OK, done(discount, auth));
        assertEquals(Activity.RESULT_OK, done(bill, discount));
        // 30 % off the discountable 76.00 is 22.80; 61.20 rounds down to whole units.
        await(() -> "22.80".equals(text(bill, R.id.discountAmount)));
        assertEquals("61.00", text(bill, R.id.shouldPay));
    }

    @Test
    public void discountIsRefusedWithoutTheRightOrBeyondTheAuthorisersLimit() throws Exception {
        // There are two cases on one bill. With the flag character 'N', the discount button opens
        // a message box with the no-right text, and taking that request off the queue leaves the
        // discount screen's request for start(). Then cashier 2001 tries to authorise 40 percent
        // with its own credentials. The discount screen shows discount_error and stays open.
        order("10101", "1");
        app.getLoginUser().setCashier(cashier("1001", 90, 90, 'N'));
        TableBillActivity bill = bill();
        bill.findViewById(R.id.discountButton).performClick();
        assertEquals(bill.getString(R.string.non_bill_discount_auth_tip_msg),
                shadowOf(bill).getNextStartedActivityForResult().intent.getStringExtra("message"));

        app.getLoginUser().setCashier(cashier("2001", 80, 80, 'Y'));
        bill.findViewById(R.id.discountButton).performClick();
        BillDiscountActivity discount = start(bill, BillDiscountActivity.class);
        type(discount, R.id.editDiscountPercent, "40");
        discount.findViewById(R.id.btnConfirm).performClick();
        BillDiscountAuthActivity auth = start(discount, BillDiscountAuthActivity.class);
        type(auth, R.id.cashier_code_input, "2001");
        type(auth, R.id.password_input, "2001");
        auth.findViewById(R.id.confirm_button).performClick();
        done(discount, auth);
        assertEquals(discount.getString(R.string.discount_error), ShadowToast.getTextOfLatestToast());
        assertFalse(discount.isFinishing());
    }

    @Test
    public void withoutACashierEvenAFreeBillNeedsAuthorisation() throws Exception {
        // The login user has no cashier here, so even a discount value of 0 is sent to
        // authorisation and the discount screen stays open.
        order("10101", "1");
        TableBillActivity bill = bill();
        bill.findViewById(R.id.discountButton).performClick();
        BillDiscountActivity discount = start(bill, BillDiscountActivity.class);
        // As on a device the dialog spans the screen's width, so its fields have a size and take focus.
        discount.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        await(() -> ((CusClearTitleEditText) discount.findViewById(R.id.editDiscountVal)).editor().getWidth() > 0);
        ((CusClearTitleEditText) discount.findViewById(R.id.editDiscountVal)).editor().requestFocus();
        type(discount, R.id.editDiscountVal, "0");
        discount.findViewById(R.id.btnConfirm).performClick();
        start(discount, BillDiscountAuthActivity.class);
        assertFalse(discount.isFinishing());
    }

    @Test
    public void cashWithChangeIsSubmittedAndTheTableClosed() throws Exception {
        // 50 keyed against the 38.00 due shows 12.00 change. buttonKey15 closes the pad with
        // RESULT_OK, and the desk then asks for the submit screen. That screen reads Paid once the
        // POS accepts, then starts HomeActivity, and the table is closed.
        order("10101", "1");
        CashierDeskActivity desk = desk();
        PopPayCashActivity cash = payCash(desk, "50");
        assertEquals("12.00", text(cash, R.id.quantityTextData));
        cash.findViewById(R.id.buttonKey15).performClick();
        assertEquals(Activity.RESULT_OK, done(desk, cash));
        PopPaySubmitActivity submit = startWhenAsked(desk, PopPaySubmitActivity.class);
        await(() -> !text(submit, R.id.vt_message).isEmpty());
        assertEquals("Paid", text(submit, R.id.vt_message));
        assertEquals(HomeActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pos("GetDeskPaymentInfo", "").contains("Table 101 is not open"));
    }

    @Test
    public void aPaidBillPrintsTheSetNumberOfCopies() throws Exception {
        // With local printing on a Lakala device and PrtBillCount 3, the submit screen opens a
        // print screen carrying the bill text in printBillInfo.
        AppConfig config = FWYZLApplication.getAppConfig();
        config.PrintMode = ConfigConst.PrintMode_Local;
        config.DeviceType = ConfigConst.DeviceType_Lakala;
        config.PrtBillCount = 3;
        order("10101", "1");
        CashierDeskActivity desk = desk();
        PopPayCashActivity cash = payCash(desk, "38");
        cash.findViewById(R.id.buttonKey15).performClick();
        done(desk, cash);
        PopPaySubmitActivity submit = startWhenAsked(desk, PopPaySubmitActivity.class);
        await(() -> shadowOf(submit).peekNextStartedActivityForResult() != null);
        String printed = shadowOf(submit).getNextStartedActivityForResult().intent.getStringExtra("printBillInfo");
        // split with limit -1 keeps trailing empty strings, so n occurrences always give n + 1
        // pieces, even when the text ends with the name. Three copies give 4 pieces, hence the
        // minus one.
        assertEquals(3, printed.split("Kung Pao Chicken", -1).length - 1);
    }

    @Test
    public void cashBelowTheAmountDueLeavesTheRestUnpaidAndNothingIsSubmitted() throws Exception {
        // 20.00 against 38.00 leaves 18.00 unpaid. The pad shows txt_not_enough instead of change,
        // the submit button stays hidden and no further screen is requested.
        order("10101", "1");
        CashierDeskActivity desk = desk();
        PopPayCashActivity cash = payCash(desk, "20");
        assertEquals(cash.getString(R.string.txt_not_enough), text(cash, R.id.quantityTextData));
        cash.findViewById(R.id.buttonKey15).performClick();
        done(desk, cash);
        await(() -> text(desk, R.id.not_paid_amount).endsWith("18.00"));
        assertEquals(View.GONE, desk.findViewById(R.id.submit_button).getVisibility());
        assertNull(shadowOf(desk).getNextStartedActivityForResult());
    }

    @Test
    public void cashCutBackBelowTheAmountDueRecordsOnlyTheCashTaken() throws Exception {
        // After buttonKey13 the pad shows not-enough again, and the desk leaves 33.00 unpaid. That
        // is 38.00 less 5.00, so only 5.00 of the keyed 50 was recorded.
        order("10101", "1");
        CashierDeskActivity desk = desk();
        PopPayCashActivity cash = payCash(desk, "50");
        assertEquals("12.00", text(cash, R.id.quantityTextData));
        cash.findViewById(R.id.buttonKey13).performClick();
        assertEquals(cash.getString(R.string.txt_not_enough), text(cash, R.id.quantityTextData));
        cash.findViewById(R.id.buttonKey15).performClick();
        done(desk, cash);
        await(() -> text(desk, R.id.not_paid_amount).endsWith("33.00"));
    }

    @Test
    public void aRefusedSubmissionIsSentAgainFromTheFailedList() throws Exception {
        // This runs as the SaaS build, with retainState set and DogNo 9001-A01. Cash for the 38.00
        // dish is taken, then an 8.00 cola is ordered, so the submission is short and the submit
        // screen offers the delete button. Returning the cola brings the table back to 38.00. The
        // failed list, opened fresh, holds the one flow, and feeding it the result for request 13
        // sends it again. The list then empties and the table closes.
        saas = true;
        FWYZLApplication.getAppConfig().DogNo = "9001-A01";
        order("10101", "1");
        CashierDeskActivity desk = desk();
        PopPayCashActivity cash = payCash(desk, "38");
        cash.findViewById(R.id.buttonKey15).performClick();
        done(desk, cash);
        // Another waiter adds a cola before the payment reaches the POS.
        order("20101", "1");
        PopPaySubmitActivity submit = startWhenAsked(desk, PopPaySubmitActivity.class);
        await(() -> text(submit, R.id.vt_message).startsWith("Payment is short"));
        assertEquals(View.VISIBLE, submit.findViewById(R.id.btn_delete).getVisibility());

        assertTrue(pos("ReturnFood", "<ItemSeq>2</ItemSeq><FoodNo>20101</FoodNo><FoodQty>1</FoodQty><ReturnReason>02</ReturnReason>").contains("<ReturnCode>0</ReturnCode>"));
        PopSendToClientFailedActivity failed = build(PopSendToClientFailedActivity.class, new Intent());
        ListView list = failed.findViewById(R.id.listFlow);
        await(() -> list.getCount() == 1);
        shadowOf(failed).callOnActivityResult(13, Activity.RESULT_OK, new Intent().putExtra("extInfo", "0"));
        await(() -> list.getCount() == 0);
        assertTrue(pos("GetDeskPaymentInfo", "").contains("Table 101 is not open"));
    }

    @Test
    public void paymentHistoryListsTheRecordedPayments() {
        // Records one cash flow under T1 straight through PayFlowManager on the app database. The
        // payway is set in the order pay context first, then the prepare step runs with 38.00,
        // then the cash success step.
        PayFlowManager manager = PayFlowManager.getDefaultManager();
        PaywayItem cashWay = new PaywayItem();
        cashWay.setName("Cash");
        cashWay.setPayway(Payway.Cash);
        manager.getOrCreateOrderPayContext().PaywayItem = cashWay;
        manager.addPayFlowPrepare(app.getDatabase(), "900001", "38.00", "T1");
        manager.updateCashPaySuccess(app.getDatabase(), "12.00", "T1");
        OrderPayFlowActivity history = build(OrderPayFlowActivity.class, new Intent());
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Both the count and the view holder are awaited, because the row exists only once the
        // list has laid it out.
        await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        // Every character but digits and dots is stripped, so any label or currency sign around
        // the amount doesn't affect the check.
        assertEquals("38.00", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_amt).replaceAll("[^0-9.]", ""));
    }

    @Test
    public void keypadHomeOfTheShouKuanModeTakesACashSale() throws Exception {
        // In ShouKuan table mode, navToHome from a plain Activity starts PayManualActivity. Keys
        // tagged 2 and 5 make 25, and after confirm the test polls the sales page until it reports
        // one bill paid for 25.00.
        saas = true;
        AppConfig config = FWYZLApplication.getAppConfig();
        config.DogNo = "9001-A01";
        config.TableManagerMode = ConfigConst.TableManagerMode_ShouKuan;
        config.PayManualUsedPayway = 2;
        config.PayManualFoodNo = "10101";
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        FWYZLApplication.navToHome(login);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(PayManualActivity.class.getName(), home.getComponent().getClassName());
        PayManualActivity keypad = build(PayManualActivity.class, home);
        // Keying waits until the latest dialog shown while the keypad starts has been dismissed.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(keypad, "2");
        click(keypad, "5");
        assertEquals("25", text(keypad, R.id.tvResult));
        keypad.findViewById(R.id.btnConfirm).performClick();
        await(() -> get("http://www.pos-vendor.example/mc/sales").contains("Bills paid: 1, takings 25.00"));
    }

    // ---- helpers

    private static void await(BooleanSupplier done) {
        // Each poll first idles the main looper for 500 ms of simulated time, so posted UI work,
        // timers and callbacks run before the condition is read. How long polling goes on is left
        // to TestSupport.waitFor.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.getAsBoolean();
        });
    }

    private TableBillActivity bill() {
        // Opens the bill titled A1 and returns only once its pay button is enabled, which the
        // tests take as the bill having loaded.
        TableBillActivity bill = build(TableBillActivity.class, new Intent().putExtra("title", "A1"));
        await(() -> bill.findViewById(R.id.payButton).isEnabled());
        return bill;
    }

    /** The cashier desk as the bill's pay button opens it, once its payways are listed. */
    private CashierDeskActivity desk() {
        TableBillActivity bill = bill();
        bill.findViewById(R.id.payButton).performClick();
        CashierDeskActivity desk = start(bill, CashierDeskActivity.class);
        // The method waits for at least one payway, so payCash has items to bind.
        await(() -> ((RecyclerView) desk.findViewById(R.id.paywayList)).getAdapter().getItemCount() > 0);
        return desk;
    }

    /** Picks the cash payway and keys in the amount on the cash pad. */
    private PopPayCashActivity payCash(CashierDeskActivity desk, String amount) {
        RecyclerView ways = desk.findViewById(R.id.paywayList);
        RecyclerView.Adapter adapter = ways.getAdapter();
        // Each position is bound into a fresh holder of view type 0 just to read its name, since
        // off-screen rows have no holder in the list. The first position whose name is the cash
        // payway string is clicked and the loop stops.
        for (int i = 0; ; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(ways, 0);
            adapter.bindViewHolder(holder, i);
            if (desk.getString(R.string.fwyzl_payway_cash).equals(text(holder.itemView, R.id.tv_name))) {
                holder.itemView.performClick();
                break;
            }
        }
        // The payway click asks for the cash pad only after looper work, hence startWhenAsked.
        PopPayCashActivity cash = startWhenAsked(desk, PopPayCashActivity.class);
        // Each character is pressed as the key whose tag is that character, e.g. "50" presses tag
        // 5 then tag 0.
        for (char key : amount.toCharArray()) {
            click(cash, String.valueOf(key));
        }
        return cash;
    }

    private static void click(Activity a, String tag) {
        // The search covers the whole window and findViewWithTag returns the first match, so a tag
        // must be unique on the screen.
        a.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    private <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        if (saas) {
            // The field is set on the controller's activity before setup(), so onCreate already
            // sees it; a missing field fails the test as an AssertionError.
            try {
                java.lang.reflect.Field field = BaseActivity.class.getDeclaredField("retainState");
                field.setAccessible(true);
                field.set(controller.get(), true);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        T screen = controller.setup().get();
        // The created activity is the key that start() and done() use to find the controller.
        screens.put(screen, controller);
        return screen;
    }

    private <T extends Activity> T start(Activity from, Class<T> cls) {
        // The oldest pending request is taken off the queue and its target class checked, so
        // requests must be consumed in the order the screens asked for them.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        // As on a device, the screen underneath pauses while the new one is on top.
        screens.get(from).pause();
        // The screen is built from the requested intent itself, so its extras reach the new
        // screen, and the request is kept for done().
        T screen = build(cls, request.intent);
        requests.put(screen, request);
        return screen;
    }

    private <T extends Activity> T startWhenAsked(Activity from, Class<T> cls) {
        // The request can come after asynchronous work, so it is polled with peek, which leaves it
        // queued, before start() takes it.
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return start(from, cls);
    }

    private int done(Activity from, Activity screen) {
        // screen must come from start(), for its request code, and from must be in screens, for
        // the resume.
        await(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        // The result is delivered as Android would, with the request code and the code and intent
        // the screen set before finishing; the caller is then resumed.
        shadowOf(from).callOnActivityResult(requests.get(screen).requestCode, shadow.getResultCode(), shadow.getResultIntent());
        screens.get(from).resume();
        return shadow.getResultCode();
    }

    /** Answers the confirm or message box the screen opened with this request code. */
    private static void confirm(Activity screen, int requestCode) {
        // The request is taken off the queue and answered RESULT_OK with an empty intent; the box
        // itself is never built.
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        assertEquals(requestCode, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        shadowOf(screen).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent());
    }

    /**
     * DiscAmt and SpDiscAmt set the cashier's limits. GrpAuth is 40 characters, 39 'Y' followed by
     * the given flag, and only that last character varies between tests.
     */
    private static PosCashier cashier(String id, double discAmt, double spDiscAmt, char billDiscountRight) {
        PosCashier cashier = new PosCashier();
        cashier.CashierId = id;
        cashier.DiscAmt = discAmt;
        cashier.SpDiscAmt = spDiscAmt;
        cashier.GrpAuth = "Y" + "Y".repeat(38) + billDiscountRight;
        return cashier;
    }

    /**
     * The text goes into the custom widget's inner EditText, so its text watchers fire as they do
     * on typing.
     */
    private static void type(Activity a, int id, String text) {
        ((CusClearTitleEditText) a.findViewById(id)).editor().setText(text);
    }

    /** Puts dishes on table 101 as the order screens would. */
    private String order(String food, String qty) throws Exception {
        // ItemSeq is always 1 in the request. The reply is returned unchecked, so callers that
        // care test it themselves.
        return pos("wxOrderPack", "<CustCount>2</CustCount><WaiterMan>1001</WaiterMan><OrderDetail><Row foodNo=\"" + food
                + "\" SaleQty=\"" + qty + "\" ItemSeq=\"1\" SuitIndex=\"0\" PrintState=\"0\"/></OrderDetail>");
    }

    private static String get(String url) {
        try {
            // The whole body is read as UTF-8. An I/O failure becomes an AssertionError, so
            // lambdas passed to await() can call this without a checked exception.
            return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a POS command for table 101 to the stand-in server, as another terminal would. */
    private String pos(String command, String fields) throws Exception {
        // DogNo is read at call time, so a test that changes it in config sends its later commands
        // under the new value.
        String xml = "<ClientCommand><Command>" + command + "</Command><UserID>2001</UserID><UserPass>2001</UserPass><DogNo>"
                + FWYZLApplication.getAppConfig().DogNo + "</DogNo><DeskNo>101</DeskNo>" + fields + "</ClientCommand>";
        // setDoOutput(true) makes the connection a POST whose body is one form field, xmlFile,
        // holding the URL-encoded XML.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.menuserver.example:8031").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("xmlFile=" + URLEncoder.encode(xml, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request and waits for the full reply; callers look
        // for ReturnCode or message text in it.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
