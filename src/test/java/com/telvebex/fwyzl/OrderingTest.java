/*
 * Robolectric tests that drive the ordering screens through taps and check the order held by the
 * application's order manager and the bills the stub server returns. Each test builds a screen,
 * taps its views, then uses start() to build whatever screen it asked for with the same intent and
 * done() to hand that screen's result back with the original request code, so the two calls must
 * stay paired. Between steps, await() runs the main looper in 500 ms slices until a condition
 * holds, which lets posted and delayed work finish. The bill() helper reads a table's open lines
 * through the same query service the bill screens use.
 */
package com.telvebex.fwyzl;

import static com.telvebex.fwyzl.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.fwyzl.activity.GuaDanActivity;
import com.telvebex.fwyzl.activity.HomeActivity;
import com.telvebex.fwyzl.activity.MenuActivity;
import com.telvebex.fwyzl.activity.MenuDetailActivity;
import com.telvebex.fwyzl.activity.MenuGiftActivity;
import com.telvebex.fwyzl.activity.MenuSimpleActivity;
import com.telvebex.fwyzl.activity.OrderDetailActivity;
import com.telvebex.fwyzl.activity.OrderListActivity;
import com.telvebex.fwyzl.activity.TableBillKCActivity;
import com.telvebex.fwyzl.activity.pay.CashierDeskActivity;
import com.telvebex.fwyzl.activity.pay.PopPayCashActivity;
import com.telvebex.fwyzl.activity.pay.PopPaySubmitActivity;
import com.telvebex.fwyzl.activity.share.AuthActivity;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.activity.share.ConfirmBoxActivity;
import com.telvebex.fwyzl.activity.share.MessageBoxActivity;
import com.telvebex.fwyzl.activity.share.PopEditSaleQtyActivity;
import com.telvebex.fwyzl.activity.share.PopEditorActivity;
import com.telvebex.fwyzl.activity.share.SuitChangeActivity;
import com.telvebex.fwyzl.activity.share.TasteAddActivity;
import com.telvebex.fwyzl.config.AppConfig;
import com.telvebex.fwyzl.config.ConfigConst;
import com.telvebex.fwyzl.view.widget.CusClearEditText;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.coupon.pay.BillQueryService;
import app.server.BillItem;
import app.server.PayAmounts;
import menu.MenuItem;
import pay.mvp.BillView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

    /**
     * The application under test; its order manager carries the order from one screen to the next
     * within a test.
     */
    private FWYZLApplication app;
    /**
     * Records, for each screen built by start(), the request that launched it, so done() can pass
     * the matching request code to the opener. A screen not built by start() has no entry here and
     * cannot be handed to done().
     */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so screens that load on creation find the server
        // already running.
        TestSupport.startServer();
        app = (FWYZLApplication) RuntimeEnvironment.getApplication();
        AppConfig config = FWYZLApplication.getAppConfig();
        config.DogNo = "900001";
        config.DogPwd = "900001";
        config.PrintMode = 2;
        // bill() queries with this same account and password, so both must change together.
        app.getLoginUser().setAccount("1001");
        app.getLoginUser().setPassword("1001");
    }

    @Test
    public void drawerOpensTheMenuWithCategoriesSoldOutMarksAndSearch() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        clickDrawer(home, home.getString(R.string.zcdd));
        MenuActivity menu = start(home, MenuActivity.class);
        RecyclerView cates = menu.findViewById(R.id.leftListView);
        // Four categories mark the fixture menu as loaded; before that the adapter is empty or
        // partial, and the counts checked after would fail.
        await(() -> cates.getAdapter().getItemCount() == 4);
        // The right list holds only the foods of the selected category, which here is the first
        // one, with two foods.
        assertEquals(2, ((RecyclerView) menu.findViewById(R.id.rightListView)).getAdapter().getItemCount());

        clickDrawer(home, home.getString(R.string.jscdd));
        MenuSimpleActivity simple = start(home, MenuSimpleActivity.class);
        ListAdapter found = ((StickyListHeadersListView) simple.findViewById(R.id.list_view)).getAdapter();
        await(() -> found.getCount() == 7);
        // Built through row(), which inflates a fresh view for the position, so the sold-out mark
        // reflects the adapter's binding, not a recycled view.
        assertEquals(View.VISIBLE, row(found, "10202").findViewById(R.id.food_sold_out).getVisibility());
        assertEquals(View.GONE, row(found, "20101").findViewById(R.id.food_sold_out).getVisibility());
        ((EditText) simple.findViewById(R.id.search_text)).setText("jasmine");
        // Read with no await, so the search filter must apply to the adapter at once when the text
        // changes.
        assertEquals(1, found.getCount());
        assertEquals("20102", ((FoodInfo) found.getItem(0)).FoodNo);
    }

    @Test
    public void quickServiceHomeIsTheMenuTakingAQuantityWithTheDrawerOnItsBar() {
        // In this mode navToHome opens the menu itself as the home screen, as the next assertion
        // checks.
        FWYZLApplication.getAppConfig().TableManagerMode = ConfigConst.TableManagerMode_KuaiCan;
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        FWYZLApplication.navToHome(login);
        Intent home = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, home).setup().get();
        await(() -> ((RecyclerView) menu.findViewById(R.id.leftListView)).getAdapter().getItemCount() == 4);
        // Tapping the count, rather than the plus button, opens the quantity popup.
        food(menu, "Cola").findViewById(R.id.tvCount).performClick();
        PopEditSaleQtyActivity qty = start(menu, PopEditSaleQtyActivity.class);
        qty.findViewById(R.id.btnAddOne).performClick();
        qty.findViewById(R.id.btnConfirm).performClick();
        done(menu, qty);
        // The chosen number is read from the popup's own result, so the assertions hold whatever
        // value it started with.
        double chosen = PopEditSaleQtyActivity.getNewNumber(shadowOf(qty).getResultIntent());
        assertTrue(chosen > 0);
        assertEquals(chosen, app.getOrderManager().getOrderListTotalQty(), 0);
        assertEquals("20101", app.getOrderManager().getOrderByIndex(0).FoodNo);

        Toolbar bar = menu.findViewById(R.id.toolbar);
        // Clicks every ImageButton on the toolbar, the one whose tap would open the drawer or
        // leave the screen.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        // The home stays, asking nothing, and its drawer leads on.
        assertFalse(menu.isFinishing());
        // Confirms that the toolbar tap opened no other screen before the drawer is used.
        assertNull(shadowOf(menu).peekNextStartedActivityForResult());
        clickDrawer(menu, menu.getString(R.string.jscdd));
        assertEquals(MenuSimpleActivity.class.getName(), shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void setMealDetailTakesAChangedItemATasteAndAQuantity() {
        MenuActivity menu = menu();
        add(menu, "Lunch Set A");
        MenuDetailActivity detail = start(menu, MenuDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        // The adapter is attached only after the set's details load, so the wait tests for null
        // before counting the three rows.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        // Row 2 is the item that is changed; list position 1 in the change screen is the
        // replacement, asserted below as food 20102 at SuitFoodList index 1.
        bind(rows, 2).findViewById(R.id.row_suit_change).performClick();
        SuitChangeActivity change = start(detail, SuitChangeActivity.class);
        ListView choices = change.findViewById(R.id.changeList);
        choices.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, done(detail, change));

        detail.findViewById(R.id.addTasteBtn).performClick();
        TasteAddActivity tastes = start(detail, TasteAddActivity.class);
        RecyclerView tasteCates = tastes.findViewById(R.id.leftListView);
        await(() -> tasteCates.getAdapter().getItemCount() == 2);
        // Category 1 holds the taste that selectedTastes() later reads back as "No coriander".
        bind(tasteCates, 1).performClick();
        bind(tastes.findViewById(R.id.rightListView), 0).findViewById(R.id.imgAdd).performClick();
        tastes.findViewById(R.id.tvConfirm).performClick();
        assertEquals(Activity.RESULT_OK, done(detail, tastes));

        detail.findViewById(R.id.quantityText).performClick();
        PopEditSaleQtyActivity qty = start(detail, PopEditSaleQtyActivity.class);
        // One press of the add button before confirming; the line is then expected to carry
        // SaleQty 2.
        qty.findViewById(R.id.btnAddOne).performClick();
        qty.findViewById(R.id.btnConfirm).performClick();
        done(detail, qty);
        detail.findViewById(R.id.addToFlowtBtn).performClick();
        assertEquals(Activity.RESULT_OK, done(menu, detail));

        FoodInfo line = app.getOrderManager().getOrderByIndex(0);
        assertEquals(2, line.SaleQty, 0);
        assertEquals("20102", line.SuitFoodList.get(1).FoodNo);
        assertEquals("No coriander", selectedTastes(line));
        // The total covers both sets at the final quantity, including the changed item and the
        // taste.
        assertEquals("94.00", app.getOrderManager().computeOrderListTotalPriceDesc());
    }

    @Test
    public void aFoodWithSizesIsOrderedAtTheSizeChosenInItsDetail() {
        MenuActivity menu = menu();
        add(menu, "Boiled Fish");
        MenuDetailActivity detail = start(menu, MenuDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1);
        // Picks the first cell of the size row; it is asserted below as "Small" at 48, which is
        // also the order total.
        bind(rows, 1).findViewById(R.id.row_cell0).performClick();
        detail.findViewById(R.id.addToFlowtBtn).performClick();
        assertEquals(Activity.RESULT_OK, done(menu, detail));

        assertEquals("48.00", app.getOrderManager().computeOrderListTotalPriceDesc());

        app.getOrderManager().setTableNo("101");
        menu.findViewById(R.id.tvOrderNumber).performClick();
        send(start(menu, OrderListActivity.class));
        // A successful send empties the local order, so waiting for that means the server holds
        // the lines before bill() reads them.
        await(() -> !app.getOrderManager().checkHasOrderFood());
        BillItem line = bill("101").get(0);
        assertEquals("Small", line.getItemSize());
        assertEquals(48, line.getSalePriceVal(), 0);
    }

    @Test
    public void minusRedrawsTheRowItTaps() {
        MenuActivity menu = menu();
        add(menu, "Jasmine Tea");
        add(menu, "Cola");
        RecyclerView foods = menu.findViewById(R.id.rightListView);
        View tea = food(menu, "Jasmine Tea");
        // The position is taken before the tap, because the row view may be rebound or replaced
        // once the count changes.
        int at = foods.getChildAdapterPosition(tea);
        tea.findViewById(R.id.btnRemove).performClick();
        // Tea was added once, so one minus leaves 0. bind() fetches the view again at the same
        // position, so the check reads the redrawn row.
        await(() -> "0".equals(TestSupport.text(bind(foods, at), R.id.tvCount)));
    }

    @Test
    public void giftsEarnedByAnOrderArePickedIntoItFree() throws Exception {
        AppConfig config = FWYZLApplication.getAppConfig();
        config.DogNo = "9001-A01";
        config.TableManagerMode = ConfigConst.TableManagerMode_KuaiCan;
        ActivityController<MenuSimpleActivity> controller = Robolectric.buildActivity(MenuSimpleActivity.class);
        // Sets BaseActivity's private retainState field on the not-yet-created activity, so it is
        // already true when setup() runs onCreate.
        java.lang.reflect.Field saas = BaseActivity.class.getDeclaredField("retainState");
        saas.setAccessible(true);
        saas.set(controller.get(), true);
        MenuSimpleActivity menu = controller.setup().get();
        // Waits until the gift lookup for food 20101 returns a list, so the adds below are checked
        // against loaded gift rules.
        await(() -> app.getOrderManager().getOrderGiftList(menu, "20101", new ArrayList<>()) != null);
        ListAdapter foods = ((StickyListHeadersListView) menu.findViewById(R.id.list_view)).getAdapter();
        for (int i = 1; i <= 2; i++) {
            row(foods, "20101").findViewById(R.id.food_add).performClick();
            double qty = i;
            // Each add is done when the quantity reaches i or the menu opens another screen. After
            // the second add it is the gift picker, asserted by start() below.
            await(() -> app.getOrderManager().getOrderListTotalQty() == qty || shadowOf(menu).peekNextStartedActivityForResult() != null);
        }

        MenuGiftActivity picker = start(menu, MenuGiftActivity.class);
        bind(picker.findViewById(R.id.food_list), 0).findViewById(R.id.gift_button).performClick();
        picker.findViewById(R.id.gift_confirm).performClick();
        // The picker's RESULT_OK must reach the menu through done() before the gift line exists in
        // the order.
        assertEquals(Activity.RESULT_OK, done(menu, picker));

        FoodInfo gift = app.getOrderManager().getOrderByIndex(1);
        assertEquals("20102", gift.FoodNo);
        assertTrue(gift.IsGiftFoodInfo);
        assertEquals(1, gift.SaleQty, 0);
        // The quick-service test below bills two Colas at 16.00, so the same total here means the
        // gift line adds nothing to the price.
        assertEquals("16.00", app.getOrderManager().computeOrderListTotalPriceDesc());
    }

    @Test
    public void orderListChangesRemovesAndSendsToTheTablesBill() {
        MenuActivity menu = menu();
        add(menu, "Cola");
        add(menu, "Cola");
        add(menu, "Jasmine Tea");
        // Two Colas and one tea, then one minus on Cola, leave Cola at quantity 1 and a total
        // quantity of 2, as the label shows.
        food(menu, "Cola").findViewById(R.id.btnRemove).performClick();
        assertEquals(1, app.getOrderManager().getOrderByIndex(0).SaleQty, 0);
        assertEquals(menu.getString(R.string.str_yidian) + " : 2", TestSupport.text(menu, R.id.tvOrderNumber));

        app.getOrderManager().setTableNo("101");
        menu.findViewById(R.id.tvOrderNumber).performClick();
        OrderListActivity list = start(menu, OrderListActivity.class);
        ListAdapter rows = orderRows(list);
        // The list shows three rows for two food lines, and row 2 is the tea line, since only Cola
        // reaches the bill after deleting it.
        assertEquals(3, rows.getCount());
        rows.getView(2, null, null).findViewById(R.id.iv_delete).performClick();
        assertEquals(2, orderRows(list).getCount());

        send(list);
        await(() -> !app.getOrderManager().checkHasOrderFood());
        List<BillItem> bill = bill("101");
        assertEquals(1, bill.size());
        assertEquals("Cola", bill.get(0).getPluName());
    }

    @Test
    public void aQuickServiceOrderSentUnderItsNumberIsBilledAndPaid() {
        FWYZLApplication.getAppConfig().TableManagerMode = ConfigConst.TableManagerMode_KuaiCan;
        MenuActivity menu = menu();
        add(menu, "Cola");
        add(menu, "Cola");
        menu.findViewById(R.id.tvOrderNumber).performClick();
        OrderListActivity list = start(menu, OrderListActivity.class);
        send(list);
        // In quick-service mode, confirming the send asks for an order number before the bill
        // screen opens.
        PopEditorActivity number = start(list, PopEditorActivity.class);
        ((CusClearEditText) number.findViewById(R.id.input_value)).editor().setText("A12");
        number.findViewById(R.id.btnConfirm).performClick();
        done(list, number);
        TableBillKCActivity bill = start(list, TableBillKCActivity.class);
        // The pay button becomes enabled only once the bill has loaded, so the list and amount are
        // read after it.
        await(() -> bill.findViewById(R.id.button_pay).isEnabled());
        assertEquals(1, ((ListView) bill.findViewById(R.id.listview_bill)).getCount());
        assertEquals("16.00", text(bill, R.id.textview_shouldamt));
        bill.findViewById(R.id.button_pay).performClick();
        CashierDeskActivity desk = start(bill, CashierDeskActivity.class);
        await(() -> ((RecyclerView) desk.findViewById(R.id.paywayList)).getAdapter().getItemCount() > 0);
        TestSupport.pick(desk, R.string.fwyzl_payway_cash);
        PopPayCashActivity cash = start(desk, PopPayCashActivity.class);
        // The keypad's number keys are found by their tags; "1" then "6" enter 16, matching the
        // amount due.
        cash.getWindow().getDecorView().findViewWithTag("1").performClick();
        cash.getWindow().getDecorView().findViewWithTag("6").performClick();
        cash.findViewById(R.id.buttonKey15).performClick();
        done(desk, cash);
        PopPaySubmitActivity submit = start(desk, PopPaySubmitActivity.class);
        await(() -> "Paid".equals(text(submit, R.id.vt_message)));
    }

    @Test
    public void giftingALineInItsDetailAsksAnotherCashiersAuthorisation() {
        MenuActivity menu = menu();
        add(menu, "Cola");
        menu.findViewById(R.id.tvOrderNumber).performClick();
        OrderListActivity list = start(menu, OrderListActivity.class);
        // Row 1 is the single Cola line; the edit icon opens its detail.
        orderRows(list).getView(1, null, null).findViewById(R.id.iv_edit).performClick();
        OrderDetailActivity detail = start(list, OrderDetailActivity.class);
        detail.findViewById(R.id.detail_zengsong_btn).performClick();
        AuthActivity auth = start(detail, AuthActivity.class);
        ((CusClearTitleEditText) auth.findViewById(R.id.edit_cashier_code)).editor().setText("0000");
        ((CusClearTitleEditText) auth.findViewById(R.id.edit_pwd)).editor().setText("0000");
        auth.findViewById(R.id.btn_submit).performClick();
        assertEquals(Activity.RESULT_OK, done(detail, auth));
        detail.findViewById(R.id.detail_confirm_btn).performClick();
        done(list, detail);

        FoodInfo line = app.getOrderManager().getOrderByIndex(0);
        assertTrue(line.IsZengsong);
        assertEquals("0000", line.AuthID);
        // A gifted line costs nothing, so with Cola as the only line the total falls to 0.00.
        assertEquals("0.00", app.getOrderManager().computeOrderListTotalPriceDesc());
    }

    @Test
    public void hungOrderIsStoredAndTakenBack() {
        MenuActivity menu = menu();
        add(menu, "Jasmine Tea");
        menu.findViewById(R.id.tvOrderNumber).performClick();
        OrderListActivity list = start(menu, OrderListActivity.class);
        // With food in the order, this button stores the order away and empties the current one.
        list.findViewById(R.id.send_order_btn).performClick();
        assertFalse(app.getOrderManager().checkHasOrderFood());

        // Pressed again with the order empty, the same button opens the screen of stored orders
        // instead.
        list.findViewById(R.id.send_order_btn).performClick();
        GuaDanActivity hung = start(list, GuaDanActivity.class);
        assertEquals(1, ((RecyclerView) hung.findViewById(R.id.recycle_category)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) hung.findViewById(R.id.recycle_order)).getAdapter().getItemCount());
        hung.findViewById(R.id.qu_dan_button).performClick();
        assertEquals(Activity.RESULT_OK, done(list, hung));
        assertEquals("20102", app.getOrderManager().getOrderByIndex(0).FoodNo);
        // Two rows for one food line, as in the other order list checks, where a single Cola also
        // sits at row 1.
        assertEquals(2, orderRows(list).getCount());
    }

    @Test
    public void anEmptyOrderIsNotSent() {
        app.getOrderManager().setTableNo("102");
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // send() still expects the confirm box, so the empty check comes after the user confirms
        // and shows as a toast.
        send(list);
        await(() -> list.getString(R.string.i6_order_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bill("102").isEmpty());
    }

    @Test
    public void theServerLeavesASoldOutFoodOffTheBillAndSaysSo() {
        MenuActivity menu = menu();
        add(menu, "Cola");
        add(menu, "Steamed Crab");
        app.getOrderManager().setTableNo("103");
        menu.findViewById(R.id.tvOrderNumber).performClick();
        OrderListActivity list = start(menu, OrderListActivity.class);
        send(list);
        // The server's refusal arrives as a message box started from the list, which is found once
        // it has been requested.
        await(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult notice = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MessageBoxActivity.class.getName(), notice.intent.getComponent().getClassName());
        assertTrue(notice.intent.getStringExtra("message").contains("Steamed Crab"));
        List<BillItem> bill = bill("103");
        // Only the Cola line is billed; the food the server refused is left off.
        assertEquals(1, bill.size());
        assertEquals("Cola", bill.get(0).getPluName());
    }

    @Test
    public void theSaasBuildAsksBeforeAddingASoldOutFood() throws Exception {
        FWYZLApplication.getAppConfig().DogNo = "9001-A01";
        ActivityController<MenuSimpleActivity> controller = Robolectric.buildActivity(MenuSimpleActivity.class);
        java.lang.reflect.Field saas = BaseActivity.class.getDeclaredField("retainState");
        saas.setAccessible(true);
        saas.set(controller.get(), true);
        MenuSimpleActivity simple = controller.setup().get();
        ListAdapter foods = ((StickyListHeadersListView) simple.findViewById(R.id.list_view)).getAdapter();
        await(() -> foods.getCount() == 7);
        row(foods, "10202").findViewById(R.id.food_add).performClick();
        // The sold-out food 10202 brings a dialog instead of an added line, and the negative
        // answer keeps the order empty.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(app.getOrderManager().checkHasOrderFood());
    }

    // ---- helpers

    private static void await(BooleanSupplier done) {
        // Each poll first advances the main looper by 500 ms of virtual time, so posted runnables
        // and delayed callbacks run before the condition is checked.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.getAsBoolean();
        });
    }

    private MenuActivity menu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        await(() -> ((RecyclerView) menu.findViewById(R.id.leftListView)).getAdapter().getItemCount() == 4);
        return menu;
    }

    /** Taps + on the named food of the menu and waits until it is handled. */
    private void add(MenuActivity menu, String name) {
        // The quantity before the tap is the baseline; foods that open a detail screen, such as
        // the set meal or a food with sizes, do not raise it, so the other condition ends the wait
        // for them.
        double before = app.getOrderManager().getOrderListTotalQty();
        food(menu, name).findViewById(R.id.btnAdd).performClick();
        await(() -> app.getOrderManager().getOrderListTotalQty() > before || shadowOf(menu).peekNextStartedActivityForResult() != null);
    }

    /** The named food's row on the menu, its category chosen first. */
    private static View food(MenuActivity menu, String name) {
        // The right list shows only the selected category's foods, so each category is clicked in
        // turn and its foods searched, and the first row whose name matches is returned.
        RecyclerView cates = menu.findViewById(R.id.leftListView);
        RecyclerView foods = menu.findViewById(R.id.rightListView);
        for (int c = 0; c < cates.getAdapter().getItemCount(); c++) {
            bind(cates, c).performClick();
            for (int f = 0; f < foods.getAdapter().getItemCount(); f++) {
                if (name.equals(TestSupport.text(bind(foods, f), R.id.tvName))) {
                    return bind(foods, f);
                }
            }
        }
        throw new AssertionError("no food " + name);
    }

    private static View row(ListAdapter foods, String no) {
        for (int i = 0; i < foods.getCount(); i++) {
            if (((FoodInfo) foods.getItem(i)).FoodNo.equals(no)) {
                // A null convertView makes the adapter inflate and bind a new row for this
                // position.
                return foods.getView(i, null, null);
            }
        }
        throw new AssertionError("no food " + no);
    }

    /** The row as laid out on screen, so its holder knows its position. */
    private static View bind(RecyclerView list, int position) {
        // A holder exists only once the list has laid out that position, and a holder bound
        // off-screen would report a wrong adapter position to its click listener.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ListAdapter orderRows(OrderListActivity list) {
        // The order list has header or footer views, so its adapter is wrapped; the wrapped
        // adapter's count holds only the list's own rows.
        return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.order_list_view)).getAdapter()).getWrappedAdapter();
    }

    private static String selectedTastes(FoodInfo food) {
        StringBuilder b = new StringBuilder();
        for (TasteInfo t : food.TasteList) {
            if (t.IsSelected) {
                // Names are joined with no separator, so one selected taste gives exactly its name
                // and two would run together.
                b.append(t.TasteName);
            }
        }
        return b.toString();
    }

    private void clickDrawer(Activity home, String title) {
        ListView drawer = home.findViewById(R.id.menu_list);
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each drawer row is inflated to read the MenuItem kept in its tag, and the same view
            // is passed to the click so the listener sees a real row.
            View item = adapter.getView(i, null, drawer);
            if (item.getTag() instanceof MenuItem && title.equals(((MenuItem) item.getTag()).title)) {
                drawer.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** The pay button's confirm, answered yes. */
    private void send(OrderListActivity list) {
        // The pay button asks for confirmation in a separate screen, which is awaited before
        // start() builds it.
        list.findViewById(R.id.pay_btn).performClick();
        await(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ConfirmBoxActivity confirm = start(list, ConfirmBoxActivity.class);
        confirm.findViewById(R.id.ys_right_btn).performClick();
        // The confirm box's result must be handed back through done(), or the list would never go
        // on to send.
        assertEquals(Activity.RESULT_OK, done(list, confirm));
    }

    /** The table's open lines as the bill screens read them. */
    private List<BillItem> bill(String desk) {
        List<List<BillItem>> got = new ArrayList<>();
        new BillQueryService(app, new BillView() {
            @Override
            public void getBillListCallback(boolean a, boolean b, boolean c, String msg, String d, String e, String f, String g, List<BillItem> items, String h, String i, String j, double k) {
                // Only this callback is used. A null list becomes empty, so callers can test
                // isEmpty() on a table with no bill.
                got.add(items == null ? new ArrayList<>() : items);
            }

            @Override
            public void getBillPaymentInfoCallback(boolean a, boolean b, String msg, boolean c, PayAmounts amounts) {
            }

            @Override
            public void finishBillStepPayCallback(boolean a, boolean b, String msg) {
            }
        }, FWYZLApplication.getAppConfig()).getBillList(false, "1001", "1001", desk, "");
        // The query answers through the callback, so the helper waits for the first answer and
        // returns it.
        await(() -> !got.isEmpty());
        return got.get(0);
    }

    private <T extends Activity> T start(Activity from, Class<T> cls) {
        // The opener's request may come from posted work, so the helper waits for it rather than
        // reading the queue at once.
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        // The screen is built with the request's own intent, so extras passed by the opener reach
        // it.
        T screen = Robolectric.buildActivity(cls, request.intent).setup().get();
        requests.put(screen, request);
        return screen;
    }

    private int done(Activity from, Activity screen) {
        await(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        // Replays the finished screen's result code and intent into the opener's onActivityResult
        // with the request code it used, as the system would when the screen closes.
        shadowOf(from).callOnActivityResult(requests.get(screen).requestCode, shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultCode();
    }
}
