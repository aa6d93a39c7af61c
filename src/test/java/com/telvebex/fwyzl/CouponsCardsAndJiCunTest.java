/*
 * Exercises stored-item (JiCun) records, coupon and member-card payways, the cloud WeChat card and
 * menu product coupons under Robolectric. The POS is reached over HTTP and the coupon gateway over
 * HTTPS. next() takes the oldest request for a result and skips plain starts, and asked() checks
 * its code. answer() and reply() feed a scan or editor result straight back without building that
 * screen, while start() builds the requested screen and done() returns its result. The saas flag,
 * true by default and changed by desk(), decides retainState on every later build().
 */
package com.telvebex.fwyzl;

import static com.telvebex.fwyzl.TestSupport.text;
import static com.telvebex.fwyzl.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sunmi.pay.hardware.aidlv2.readcard.SimulatedReadCardOpt;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.fwyzl.activity.JiCunActivity;
import com.telvebex.fwyzl.activity.MenuSimpleActivity;
import com.telvebex.fwyzl.activity.TableBillActivity;
import com.telvebex.fwyzl.activity.pay.CashierDeskActivity;
import com.telvebex.fwyzl.activity.pay.PopPayCSWxCardActivity;
import com.telvebex.fwyzl.activity.pay.PopPaySaaSCouponActivity;
import com.telvebex.fwyzl.activity.pay.PopPaySaaSMbCardActivity;
import com.telvebex.fwyzl.activity.pay.PopPaySubmitActivity;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.activity.share.MessageBoxActivity;
import com.telvebex.fwyzl.activity.share.PopCouponSourceListActivity;
import com.telvebex.fwyzl.activity.share.PopJcCreateFlowActivity;
import com.telvebex.fwyzl.activity.share.PopJiCunListActivity;
import com.telvebex.fwyzl.activity.share.PopMbCardListActivity;
import com.telvebex.fwyzl.activity.share.PopTwoEditorActivity;
import com.telvebex.fwyzl.config.AppConfig;
import com.telvebex.fwyzl.config.ConfigConst;
import com.telvebex.fwyzl.event.CaptureEvent;
import com.telvebex.fwyzl.view.widget.CusClearEditText;

import org.greenrobot.eventbus.EventBus;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.server.StoreInfo;
import app.server.TableInfo;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stub.Cards;

@RunWith(RobolectricTestRunner.class)
public class CouponsCardsAndJiCunTest {

    private FWYZLApplication app;
    /**
     * Starts true; desk(false) clears it for the LAN-build tests, and it stays that way for the
     * rest of that test.
     */
    private boolean saas = true;
    /**
     * Maps each screen made by start() to the request that opened it, which done() reads back.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    /**
     * Holds the controller of every screen made by build(); submit() uses it to pause the desk.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // User 0000 is set in both the config and the login user, matching the UserID that pos()
        // sends. A blank StoreInfo is installed and table 101 (A1) is made current.
        TestSupport.startServer();
        app = (FWYZLApplication) RuntimeEnvironment.getApplication();
        AppConfig config = FWYZLApplication.getAppConfig();
        config.DogNo = "9001-A01";
        config.DogPwd = "900001";
        config.Account = "0000";
        config.Password = "0000";
        app.getLoginUser().setAccount("0000");
        app.getLoginUser().setPassword("0000");
        config.PrintMode = ConfigConst.PrintMode_Disable;
        app.setStoreInfo(new StoreInfo());
        TableInfo table = new TableInfo();
        table.deskNo = "101";
        table.deskName = "A1";
        app.getTableManager().setCurrTableInfo(table);
    }

    // ---- stored items (JiCun)

    @Test
    public void storedItemIsTakenOutOfItsRecord() {
        // JiCunActivity is built directly rather than with build(), so retainState is left unset
        // and the screen has no controller in the map; start() and done() still work on it.
        JiCunActivity jc = Robolectric.buildActivity(JiCunActivity.class).setup().get();
        RecyclerView list = jc.findViewById(R.id.recycler_view);
        // The place names arrive in their own answer, after the records.
        await(() -> row(list, 0) != null && text(row(list, 0), R.id.txtListItemMasterJcLoc).endsWith("Wine cabinet A"));
        // Select shows the record's items in the same list, so row 0 becomes the first item row
        // once they load.
        row(list, 0).findViewById(R.id.btnListItemSelect).performClick();
        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.btnListItemFlowJcQuChu) != null);
        assertTrue(text(row(list, 0), R.id.txtListItemFlowName).endsWith("Jasmine Tea"));

        row(list, 0).findViewById(R.id.btnListItemFlowJcQuChu).performClick();
        PopTwoEditorActivity out = start(jc, PopTwoEditorActivity.class);
        // The take-out editor opens with the full stored quantity, 2.
        assertEquals("2", editor(out, R.id.txtVal).getText().toString());
        // Only 1 of the 2 is taken out; the second field gets 5.
        editor(out, R.id.txtVal).setText("1");
        editor(out, R.id.txtVal2).setText("5");
        out.findViewById(R.id.btnOK).performClick();
        assertEquals(Activity.RESULT_OK, done(jc, out));
        await(() -> told(jc, "Took out 1 Jasmine Tea"));
        await(() -> row(list, 0) != null && text(row(list, 0), R.id.txtListItemFlowJcTkQty).endsWith(": 1"));
        // With one item left, the take-out button stays enabled.
        assertTrue(row(list, 0).findViewById(R.id.btnListItemFlowJcQuChu).isEnabled());
    }

    @Test
    public void deletingTheLastRecordEmptiesTheList() {
        JiCunActivity jc = Robolectric.buildActivity(JiCunActivity.class).setup().get();
        RecyclerView list = jc.findViewById(R.id.recycler_view);
        // The editor is confirmed with its default of 2, so the item is fully taken out. Back then
        // returns to the record list, where deleting the record leaves no rows at all.
        PopTwoEditorActivity out = askToTakeOutTheFirstItem(jc, list);
        out.findViewById(R.id.btnOK).performClick();
        done(jc, out);
        await(() -> told(jc, "Took out 2 Jasmine Tea"));
        jc.onBackPressed();
        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.btnListItemMasterDelete) != null);
        row(list, 0).findViewById(R.id.btnListItemMasterDelete).performClick();
        await(() -> told(jc, "Storage record deleted"));
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(row(list, 0));
    }

    @Test
    public void newRecordIsCreatedAtTheChosenPlaceAndAnItemStoredInIt() {
        JiCunActivity jc = Robolectric.buildActivity(JiCunActivity.class).setup().get();
        RecyclerView list = jc.findViewById(R.id.recycler_view);
        await(() -> row(list, 0) != null);
        // The new button first opens the place list, where the second place, Wine cabinet B, is
        // picked and confirmed. A customer editor then takes name and mobile, after which the
        // search box holds the new record number JC0002.
        jc.findViewById(R.id.btnJcNew).performClick();
        PopJiCunListActivity places = start(jc, PopJiCunListActivity.class);
        RecyclerView rows = places.findViewById(R.id.rvScItem);
        await(() -> rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Wine cabinet B", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.txtItem));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        places.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, done(jc, places));

        PopTwoEditorActivity customer = start(jc, PopTwoEditorActivity.class);
        editor(customer, R.id.txtVal).setText("Zhao Lei");
        editor(customer, R.id.txtVal2).setText("13900000002");
        customer.findViewById(R.id.btnOK).performClick();
        assertEquals(Activity.RESULT_OK, done(jc, customer));
        await(() -> "JC0002".equals(((EditText) jc.findViewById(R.id.edtJcSearch)).getText().toString())
                && row(list, 0) != null && text(row(list, 0), R.id.txtListItemMasterFlowNo).endsWith("JC0002"));
        assertTrue(text(row(list, 0), R.id.txtListItemMasterJcLoc).endsWith("Wine cabinet B"));
        assertTrue(text(row(list, 0), R.id.txtListItemMasterCustName).endsWith("Zhao Lei"));

        // An item is stored under the new record.
        row(list, 0).findViewById(R.id.btnListItemSelect).performClick();
        // With a record selected, the same new button asks for an item's number and name, then for
        // its quantity, here 3.
        jc.findViewById(R.id.btnJcNew).performClick();
        PopTwoEditorActivity item = start(jc, PopTwoEditorActivity.class);
        editor(item, R.id.txtVal).setText("20102");
        editor(item, R.id.txtVal2).setText("Jasmine Tea");
        item.findViewById(R.id.btnOK).performClick();
        assertEquals(Activity.RESULT_OK, done(jc, item));
        PopJcCreateFlowActivity stored = start(jc, PopJcCreateFlowActivity.class);
        editor(stored, R.id.edtQty).setText("3");
        stored.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, done(jc, stored));
        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.txtListItemFlowName) != null);
        assertTrue(text(row(list, 0), R.id.txtListItemFlowName).endsWith("Jasmine Tea"));
        assertTrue(text(row(list, 0), R.id.txtListItemFlowJcQty).endsWith(": 3"));
    }

    @Test
    public void takingOutNothingIsRefusedWithoutAskingTheServer() {
        JiCunActivity jc = Robolectric.buildActivity(JiCunActivity.class).setup().get();
        RecyclerView list = jc.findViewById(R.id.recycler_view);
        PopTwoEditorActivity out = askToTakeOutTheFirstItem(jc, list);
        // Confirming 0 gives the current_number_cant_lt_0 message. The reload that follows shows
        // the taken-out count still at 0.
        editor(out, R.id.txtVal).setText("0");
        out.findViewById(R.id.btnOK).performClick();
        done(jc, out);
        await(() -> told(jc, jc.getString(R.string.current_number_cant_lt_0)));
        // Reloading the items shows nothing was taken out.
        jc.onBackPressed();
        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.btnListItemMasterDelete) != null);
        row(list, 0).findViewById(R.id.btnListItemSelect).performClick();
        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.txtListItemFlowJcTkQty) != null);
        assertTrue(text(row(list, 0), R.id.txtListItemFlowJcTkQty).endsWith(": 0"));
    }

    // ---- coupons at the cashier desk (SaaS build)

    @Test
    public void meituanCouponPaysTheBill() throws Exception {
        // Picking the Meituan payway asks for a scan (2001), answered with the coupon code. A
        // count editor (2002) then opens with that code in extInfo. A count of 1 covers the 38.00
        // dish, so submit() follows.
        order("10101", "1");
        CashierDeskActivity desk = desk(true);
        pick(desk, R.string.payway_coupon_mt);
        answer(desk, 2001, new Intent().putExtra("val", "701000000001"));
        Intent editor = asked(desk, 2002);
        assertEquals("701000000001", editor.getStringExtra("extInfo"));
        reply(desk, 2002, new Intent().putExtra("val", "1").putExtra("extInfo", "701000000001"));
        submit(desk);
    }

    @Test
    public void usedMeituanCouponIsRefusedUntilItsPaymentIsRemoved() throws Exception {
        // With three dishes, two coupons count 76.00, 38.00 each. A second scan of the same code
        // is refused as used. Deleting its flow with the row's first button sets paid back to
        // 0.00, and the next scan is offered a maximum of 2 again.
        order("10101", "3");
        CashierDeskActivity desk = desk(true);
        pick(desk, R.string.payway_coupon_mt);
        answer(desk, 2001, new Intent().putExtra("val", "701000000001"));
        asked(desk, 2002);
        reply(desk, 2002, new Intent().putExtra("val", "2").putExtra("extInfo", "701000000001"));
        await(() -> text(desk, R.id.paid_amount).endsWith("76.00"));

        pick(desk, R.string.payway_coupon_mt);
        answer(desk, 2001, new Intent().putExtra("val", "701000000001"));
        await(() -> told(desk, "Coupon 701000000001 has been used"));

        RecyclerView flows = desk.findViewById(R.id.pay_flow_recyclerview);
        await(() -> row(flows, 0) != null);
        row(flows, 0).findViewById(R.id.btn_first).performClick();
        await(() -> text(desk, R.id.paid_amount).endsWith("0.00") && flows.getAdapter().getItemCount() == 0);
        pick(desk, R.string.payway_coupon_mt);
        answer(desk, 2001, new Intent().putExtra("val", "701000000001"));
        assertEquals(2, asked(desk, 2002).getDoubleExtra("maxVal", 0), 0);
    }

    @Test
    public void douyinCertificateIsVerifiedThenRemoved() throws Exception {
        order("10101", "1");
        CashierDeskActivity desk = desk(true);
        pick(desk, R.string.payway_coupon_dy);
        answer(desk, 3001, new Intent().putExtra("val", "801000000001"));
        Intent editor = asked(desk, 3002);
        // The certificate editor (3002) allows up to 2. One certificate counts 8.00, leaving 30.00
        // of the 38.00.
        assertEquals(2, editor.getDoubleExtra("maxVal", 0), 0);
        reply(desk, 3002, new Intent().putExtra("val", "1").putExtra("extInfo", editor.getStringExtra("extInfo")));
        await(() -> text(desk, R.id.paid_amount).endsWith("8.00") && text(desk, R.id.not_paid_amount).endsWith("30.00"));

        RecyclerView flows = desk.findViewById(R.id.pay_flow_recyclerview);
        await(() -> row(flows, 0) != null);
        row(flows, 0).findViewById(R.id.btn_first).performClick();
        // Removing the flow frees the certificate, as the maxVal of 2 on the next scan shows.
        await(() -> text(desk, R.id.paid_amount).endsWith("0.00") && flows.getAdapter().getItemCount() == 0);
        pick(desk, R.string.payway_coupon_dy);
        answer(desk, 3001, new Intent().putExtra("val", "801000000001"));
        assertEquals(2, asked(desk, 3002).getDoubleExtra("maxVal", 0), 0);
    }

    @Test
    public void saasCardCouponPaysFromItsBalanceAndAUsedOneIsRefused() throws Exception {
        order("10101", "1");
        CashierDeskActivity desk = desk(true);
        pick(desk, R.string.payway_coupon_saas);
        // Code 901000002 is refused as used at the scan. 901000001 opens the coupon screen showing
        // its code, and confirming it covers the bill.
        answer(desk, 4001, new Intent().putExtra("val", "901000002"));
        await(() -> told(desk, "Coupon 901000002 has been used"));

        pick(desk, R.string.payway_coupon_saas);
        answer(desk, 4001, new Intent().putExtra("val", "901000001"));
        PopPaySaaSCouponActivity coupon = startWhenAsked(desk, PopPaySaaSCouponActivity.class);
        assertEquals("901000001", text(coupon, R.id.coupon_code));
        coupon.findViewById(R.id.coupon_confirm).performClick();
        assertEquals(Activity.RESULT_OK, done(desk, coupon));
        submit(desk);
    }

    // ---- member cards

    @Test
    public void memberCardFoundByMobileIsPickedAndPaysItsBalance() throws Exception {
        order("10101", "1");
        CashierDeskActivity desk = desk(true);
        pick(desk, R.string.payway_mb_card);
        // Scanning a mobile number (request 10) lists that mobile's cards. The test waits for a
        // second row, then picks the first and confirms. The pay screen shows the card's 5.00
        // balance and, after done, 0.00.
        answer(desk, 10, new Intent().putExtra("val", "13800000002"));
        PopMbCardListActivity cards = startWhenAsked(desk, PopMbCardListActivity.class);
        RecyclerView rows = cards.findViewById(R.id.rvScItem);
        await(() -> rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        cards.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, done(desk, cards));

        PopPaySaaSMbCardActivity pay = startWhenAsked(desk, PopPaySaaSMbCardActivity.class);
        assertEquals("5.00", text(pay, R.id.vt_card_amt));
        pay.findViewById(R.id.btn_done).performClick();
        await(() -> "0.00".equals(text(pay, R.id.vt_card_amt)));
        assertEquals(Activity.RESULT_OK, done(desk, pay));
        // 34.00 at member price, 5.00 paid by the card.
        await(() -> text(desk, R.id.not_paid_amount).endsWith("29.00"));
    }

    @Test
    public void cardWithNoBalanceIsRefused() throws Exception {
        order("10101", "1");
        CashierDeskActivity desk = desk(true);
        pick(desk, R.string.payway_mb_card);
        // Card 88010003 goes straight to the pay screen; done there gives dialog_card_balance_low
        // and the screen stays open.
        answer(desk, 10, new Intent().putExtra("val", "88010003"));
        PopPaySaaSMbCardActivity pay = startWhenAsked(desk, PopPaySaaSMbCardActivity.class);
        pay.findViewById(R.id.btn_done).performClick();
        assertEquals(pay.getString(R.string.dialog_card_balance_low), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void cardPaymentAsksForTheSmsCodeAndRefusesAWrongOne() throws Exception {
        order("10101", "1");
        CashierDeskActivity desk = desk(true);
        pick(desk, R.string.payway_mb_card);
        // Card 88010001 brings request 5005. The pay screen is built by hand from it, so it is
        // never in requests and its result is not handed back.
        answer(desk, 10, new Intent().putExtra("val", "88010001"));
        // The desk passes the store's "card sale needs an SMS code" setting; this store has it on.
        Intent request = asked(desk, 5005);
        PopPaySaaSMbCardActivity pay = build(PopPaySaaSMbCardActivity.class, request.putExtra("cardSaleNeedSmsCode", true));
        await(() -> Cards.lastSms("13800000001") != null);
        // All non-digits are stripped from the SMS text to get the code.
        String code = Cards.lastSms("13800000001").replaceAll("\\D", "");
        // The wrong code keeps the length and changes only the first digit, to 9, or to 0 if it
        // already is 9; e.g. 123456 becomes 923456.
        String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        ((EditText) pay.findViewById(R.id.edt_sms_code)).setText(wrong);
        pay.findViewById(R.id.btn_done).performClick();
        assertEquals(pay.getString(R.string.dialog_sms_code_wrong), ShadowToast.getTextOfLatestToast());

        ((EditText) pay.findViewById(R.id.edt_sms_code)).setText(code);
        pay.findViewById(R.id.btn_done).performClick();
        // 166.00 matches 200.00, the balance this card shows in the NFC test, less 34.00, the
        // member price of the dish.
        await(() -> "166.00".equals(text(pay, R.id.vt_card_amt)));
    }

    @Test
    public void cardReadByNfcIsLookedUpForPayment() throws Exception {
        // The hardware intent is wired to the simulated reader's binder, so a bind for it gets the
        // simulated service.
        FWYZLApplication.getAppConfig().DeviceType = ConfigConst.DeviceType_ShangmiFinance;
        Intent sdk = new Intent("sunmi.intent.action.PAY_HARDWARE").setPackage("com.sunmi.pay.hardware_v3");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sdk,
                new ComponentName("com.sunmi.pay.hardware_v3", "PayHardwareService"), SimulatedReadCardOpt.service());
        Map<Integer, byte[]> blocks = new HashMap<>();
        // Block 4 holds the card number as ASCII, zero-padded to the 16-byte block size.
        blocks.put(4, Arrays.copyOf("88010001".getBytes(StandardCharsets.US_ASCII), 16));
        SimulatedReadCardOpt.presentCard("04A1B2C3", new byte[6], blocks);
        try {
            order("10101", "1");
            CashierDeskActivity desk = desk(true);
            // No payway is picked: with the card presented, the desk asks for the card pay screen
            // itself, which shows balance 200.00 and the number grouped as 8801 0001.
            PopPaySaaSMbCardActivity pay = startWhenAsked(desk, PopPaySaaSMbCardActivity.class);
            assertEquals("200.00", text(pay, R.id.vt_card_amt));
            assertEquals("8801 0001", text(pay, R.id.vt_card_no));
        } finally {
            // Removing the card in finally keeps it from being read in later tests even when an
            // assertion fails.
            SimulatedReadCardOpt.removeCard();
        }
    }

    // ---- the cloud WeChat card (LAN build)

    @Test
    public void cloudWechatCardPaysTheBill() throws Exception {
        // DogNo 900001 and desk(false) give the LAN build with retainState off. The scan (5001) of
        // WX88010001 opens the WeChat card screen, and its yes button confirms before the bill is
        // submitted.
        FWYZLApplication.getAppConfig().DogNo = "900001";
        order("10101", "1");
        CashierDeskActivity desk = desk(false);
        pick(desk, R.string.payway_wx_card);
        answer(desk, 5001, new Intent().putExtra("val", "WX88010001"));
        PopPayCSWxCardActivity card = startWhenAsked(desk, PopPayCSWxCardActivity.class);
        card.findViewById(R.id.txtYesBtn).performClick();
        assertEquals(Activity.RESULT_OK, done(desk, card));
        submit(desk);
    }

    @Test
    public void cloudWechatCardShortOfTheBillLeavesItUnpaid() throws Exception {
        FWYZLApplication.getAppConfig().DogNo = "900001";
        order("10101", "1");
        CashierDeskActivity desk = desk(false);
        pick(desk, R.string.payway_wx_card);
        answer(desk, 5001, new Intent().putExtra("val", "WX88010002"));
        PopPayCSWxCardActivity card = startWhenAsked(desk, PopPayCSWxCardActivity.class);
        // WX88010002 doesn't cover the bill. The toast count is taken before pressing yes, so the
        // wait ends on the toast that follows.
        int toasts = ShadowToast.shownToastCount();
        card.findViewById(R.id.txtYesBtn).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        // The bill opened again still has it all to pay.
        assertTrue(text(desk(false), R.id.not_paid_amount).endsWith("38.00"));
    }

    // ---- product coupons on the menu

    @Test
    public void douyinProductCouponAddsItsFoodAndRemovingTheFoodCancelsTheCoupon() {
        // Camera permission is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MenuSimpleActivity menu = build(MenuSimpleActivity.class, new Intent());
        ListAdapter foods = ((StickyListHeadersListView) menu.findViewById(R.id.list_view)).getAdapter();
        // The wait ends when all 7 foods are loaded.
        await(() -> foods.getCount() == 7);
        // With nothing ordered, the done button asks for the coupon source list, whose first row
        // is the Douyin coupon.
        menu.findViewById(R.id.button_done).performClick();
        PopCouponSourceListActivity source = start(menu, PopCouponSourceListActivity.class);
        RecyclerView rows = source.findViewById(R.id.rvScItem);
        await(() -> rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Douyin coupon", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.txtItem));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        source.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, done(menu, source));

        // What the capture screen posts once it has read the coupon's code.
        CaptureEvent scanned = new CaptureEvent();
        scanned.c = "801000000001";
        scanned.d = 1001;
        EventBus.getDefault().post(scanned);
        // The menu then asks for a count (1002). Replying 2 with the same extInfo puts two of
        // 20101 on the order, with both coupons in its DyCouponList.
        Intent count = asked(menu, 1002);
        reply(menu, 1002, new Intent().putExtra("val", "2").putExtra("extInfo", count.getStringExtra("extInfo")));
        await(() -> app.getOrderManager().getOrderListTotalQty() == 2);
        FoodInfo cola = app.getOrderManager().getOrderByIndex(0);
        assertEquals("20101", cola.FoodNo);
        assertEquals(2, cola.DyCouponList.size());

        // getView with no parent inflates a row for each 20101 position and presses its remove
        // button.
        for (int i = 0; i < foods.getCount(); i++) {
            if (((FoodInfo) foods.getItem(i)).FoodNo.equals("20101")) {
                foods.getView(i, null, null).findViewById(R.id.food_remove).performClick();
            }
        }
        await(() -> app.getOrderManager().getOrderListTotalQty() == 0);
        // The gateway is asked about the coupon afterwards, and its reply must hold the code with
        // E1 appended.
        assertTrue(saasApi("act=DYCouponPrepareV2&couponCode=801000000001").contains("801000000001E1"));
    }

    // ---- helpers

    private static void await(BooleanSupplier done) {
        // Each poll idles the main looper for 500 ms of simulated time before reading the
        // condition.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.getAsBoolean();
        });
    }

    /** Whether the screen showed this message, as a toast or (when long) in a message box. */
    private static boolean told(Activity a, String message) {
        // Only the latest toast is compared, so an earlier toast with the text is missed if
        // another followed it.
        if (message.equals(ShadowToast.getTextOfLatestToast())) {
            return true;
        }
        // Each intent looked at is removed from the shadow's started-activity queue, matching or
        // not.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (i.getComponent().getClassName().equals(MessageBoxActivity.class.getName()) && message.equals(i.getStringExtra("message"))) {
                return true;
            }
        }
        return false;
    }

    /** Opens the first record's items and asks to take out the first one; returns the quantity editor. */
    private PopTwoEditorActivity askToTakeOutTheFirstItem(JiCunActivity jc, RecyclerView list) {
        // After select, row 0 changes from the record to its first item, which is why the button
        // lookup is awaited.
        await(() -> row(list, 0) != null);
        row(list, 0).findViewById(R.id.btnListItemSelect).performClick();
        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.btnListItemFlowJcQuChu) != null);
        row(list, 0).findViewById(R.id.btnListItemFlowJcQuChu).performClick();
        return start(jc, PopTwoEditorActivity.class);
    }

    private static View row(RecyclerView list, int position) {
        // Null until the list has laid out that position, so callers await it.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static EditText editor(Activity a, int id) {
        // Returns the inner EditText of the custom clearable field.
        return ((CusClearEditText) a.findViewById(id)).editor();
    }

    private CashierDeskActivity desk(boolean saasBuild) {
        // saas is set first, so the bill, the desk and every later build() in the test use this
        // build's retainState.
        saas = saasBuild;
        TableBillActivity bill = build(TableBillActivity.class, new Intent().putExtra("title", "A1"));
        await(() -> bill.findViewById(R.id.payButton).isEnabled());
        bill.findViewById(R.id.payButton).performClick();
        CashierDeskActivity desk = start(bill, CashierDeskActivity.class);
        await(() -> ((RecyclerView) desk.findViewById(R.id.paywayList)).getAdapter().getItemCount() > 0);
        return desk;
    }


    /** The next screen this one opened for a result; message boxes and the camera (no request code) aside. */
    private static ShadowActivity.IntentForResult next(Activity screen) {
        // A one-element array is used because the lambda can't assign a local.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        await(() -> {
            // Requests with code -1 are plain starts such as message boxes and the camera, and are
            // dropped. The loop ends on the first real request or an empty queue, and await keeps
            // polling until a real one arrives.
            while ((request[0] = shadowOf(screen).getNextStartedActivityForResult()) != null && request[0].requestCode == -1) {
                continue;
            }
            return request[0] != null;
        });
        return request[0];
    }

    /** The request the screen made with this code (the scan, editor or list screen it opened). */
    private static Intent asked(Activity screen, int requestCode) {
        ShadowActivity.IntentForResult request = next(screen);
        // Fails unless the oldest real request carries exactly this code, so requests must be
        // checked in order.
        assertEquals(requestCode, request.requestCode);
        return request.intent;
    }

    /** Answers that request as the opened screen does when the user confirms. */
    private static void answer(Activity screen, int requestCode, Intent result) {
        // The request is consumed first, so the screen's following request is the next one seen.
        asked(screen, requestCode);
        reply(screen, requestCode, result);
    }

    private static void reply(Activity screen, int requestCode, Intent result) {
        // The result is RESULT_OK with the given intent, under the code the screen asked with.
        shadowOf(screen).callOnActivityResult(requestCode, Activity.RESULT_OK, result);
    }

    private <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        try {
            // retainState is always written here, true or false, before setup().
            java.lang.reflect.Field field = BaseActivity.class.getDeclaredField("retainState");
            field.setAccessible(true);
            field.set(controller.get(), saas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // setup() runs here, and the created activity is the key into controllers.
        controllers.put(controller.setup().get(), controller);
        return controller.get();
    }

    /** Once the bill is covered the desk asks to submit; the cashier confirms and the payments go to the POS. */
    private void submit(CashierDeskActivity desk) {
        ShadowActivity.IntentForResult request = next(desk);
        // A request with code 8007 may come first; it is answered with an empty RESULT_OK,
        // whatever screen it names, before the submit screen's request.
        if (request.requestCode == 8007) {
            reply(desk, 8007, new Intent());
            request = next(desk);
        }
        assertEquals(PopPaySubmitActivity.class.getName(), request.intent.getComponent().getClassName());
        // The submit screen covers the desk, which pauses (and stops its timeout ticking).
        controllers.get(desk).pause();
        PopPaySubmitActivity submit = build(PopPaySubmitActivity.class, request.intent);
        // Paid shows once the POS accepts the payments, and the closed table confirms it.
        await(() -> "Paid".equals(text(submit, R.id.vt_message)));
        assertTrue(pos("GetDeskPaymentInfo", "").contains("Table 101 is not open"));
    }

    private <T extends Activity> T startWhenAsked(Activity from, Class<T> cls) {
        // This just calls start(), since next() already waits for the request.
        return start(from, cls);
    }


    /** Puts dishes on table 101 as the order screens would. */
    private static void order(String food, String qty) throws Exception {
        // Fails at once unless the POS answers ReturnCode 0.
        assertTrue(pos("wxOrderPack", "<CustCount>2</CustCount><WaiterMan>1001</WaiterMan><OrderDetail><Row foodNo=\"" + food
                + "\" SaleQty=\"" + qty + "\" ItemSeq=\"1\" SuitIndex=\"0\" PrintState=\"0\"/></OrderDetail>").contains("<ReturnCode>0</ReturnCode>"));
    }

    /** Calls the coupon gateway as another terminal would. */
    private static String saasApi(String form) {
        try {
            // The form is posted with d=9001-A01 appended, matching the DogNo set in setUp; I/O
            // errors become AssertionError.
            HttpURLConnection c = (HttpURLConnection) new URL("https://coupon-gateway.example/api/api/Fwyzl/FwyzlSaaSApp/a/b").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write((form + "&d=9001-A01").getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a POS command for table 101 to the stand-in server, as another terminal would. */
    private static String pos(String command, String fields) {
        // Commands go out as user 0000. DogNo is read from config when called, so the LAN tests
        // send 900001.
        String xml = "<ClientCommand><Command>" + command + "</Command><UserID>0000</UserID><UserPass>0000</UserPass><DogNo>"
                + FWYZLApplication.getAppConfig().DogNo + "</DogNo><DeskNo>101</DeskNo>" + fields + "</ClientCommand>";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.menuserver.example:8031").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("xmlFile=" + URLEncoder.encode(xml, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> T start(Activity from, Class<T> cls) {
        // The caller isn't paused here; submit() pauses the desk itself.
        ShadowActivity.IntentForResult request = next(from);
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        T screen = build(cls, request.intent);
        requests.put(screen, request);
        return screen;
    }

    /** Waits for the screen to close and hands its result to the screen that opened it. */
    private int done(Activity from, Activity screen) {
        // The screen's result goes to the caller under the request code it was opened with; the
        // caller isn't resumed.
        await(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(from).callOnActivityResult(requests.get(screen).requestCode, shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultCode();
    }
}
