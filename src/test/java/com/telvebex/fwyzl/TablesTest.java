/*
 * Drives the table screens end to end under Robolectric against the server started in setUp. Each
 * test builds the home screen, clicks a table in its grid, opens an action screen and checks both
 * that screen's result and the grid after it reloads. Screens opened for result are captured by
 * start(), which records each request, and done() waits for the screen to finish and hands its
 * result back under that request's code. The two therefore pair up in the order the screens open.
 * Dishes and dashboard confirmations are posted straight to the server over HTTP to set up state
 * that the screens then read back.
 */
package com.telvebex.fwyzl;

import static com.telvebex.fwyzl.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.fwyzl.activity.HomeActivity;
import com.telvebex.fwyzl.activity.OrderListActivity;
import com.telvebex.fwyzl.activity.SaasMcActivity;
import com.telvebex.fwyzl.activity.TableCancelActivity;
import com.telvebex.fwyzl.activity.TableChangeActivity;
import com.telvebex.fwyzl.activity.TableConfirmQtyActivity;
import com.telvebex.fwyzl.activity.TableEditActivity;
import com.telvebex.fwyzl.activity.TableHurryActivity;
import com.telvebex.fwyzl.activity.TableMergeActivity;
import com.telvebex.fwyzl.activity.TableOpenActivity;
import com.telvebex.fwyzl.activity.TableReturnFoodActivity;
import com.telvebex.fwyzl.activity.TableWakeActivity;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.activity.share.PopCashierChooseActivity;
import com.telvebex.fwyzl.activity.share.PopEditorActivity;
import com.telvebex.fwyzl.activity.share.PopTableChooseActivity;
import com.telvebex.fwyzl.config.AppConfig;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.server.TableInfo;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {

    /**
     * The application is read in setUp, and tests use it for the login user and for the table and
     * order managers.
     */
    private FWYZLApplication app;
    /**
     * Maps each screen built by start() to the request that opened it, so done() can answer under
     * the same request code. JUnit builds a new test object for each test, so the map starts empty
     * every time.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // The server starts before the application is fetched. The config and login fields below
        // are reset before every test, and a test that needs another DogNo overwrites it after
        // this.
        TestSupport.startServer();
        app = (FWYZLApplication) RuntimeEnvironment.getApplication();
        AppConfig config = FWYZLApplication.getAppConfig();
        config.DogNo = "900001";
        config.DogPwd = "900001";
        config.Account = "1001";
        config.Password = "1001";
        app.getLoginUser().setAccount("1001");
        app.getLoginUser().setPassword("1001");
    }

    @Test
    public void homeShowsRoomsAndTablesAndTheChosenTablesPanel() {
        HomeActivity home = home();
        // With no room chosen the grid shows all 7 tables; choosing room 02 narrows it to 3.
        assertEquals(7, tables(home, R.id.table_rv).getCount());
        RecyclerView rooms = home.findViewById(R.id.room_rv);
        // "All" plus the two rooms, padded to a page of 2 x 4.
        assertEquals(8, rooms.getAdapter().getItemCount());
        clickRoom(rooms, "02");
        assertEquals(3, tables(home, R.id.table_rv).getCount());
        // Clicking an empty table shows the panel with the table's name and number and an open
        // action.
        clickTable(home, R.id.table_rv, "201");
        assertEquals(View.VISIBLE, home.findViewById(R.id.section_layout).getVisibility());
        assertTrue(text(home, R.id.prompt_text).endsWith("Peony(201)"));
        assertEquals(home.getString(R.string.title_table_open), text(home, R.id.table_info_action_btn));
    }

    @Test
    public void openTableThenOpeningABusyOneFailsWithTheServersMessage() throws Exception {
        HomeActivity home = home();
        open(home, "101", "3");
        // Once 101 is open for 3 guests, its panel action turns from open to change.
        assertEquals("3", table(home, "101").custNumber);
        clickTable(home, R.id.table_rv, "101");
        assertEquals(home.getString(R.string.title_table_change), text(home, R.id.table_info_action_btn));

        // Another waiter takes 102 while this screen still shows it empty.
        order("102", "20101", "0");
        clickTable(home, R.id.table_rv, "102");
        home.findViewById(R.id.table_info_action_btn).performClick();
        TableOpenActivity open = start(home, TableOpenActivity.class);
        type(open, R.id.table_open_cus_number_edit, "2");
        open.findViewById(R.id.dialog_common_complete_layout).performClick();
        // The server refuses the open, its message shows in the progress dialog, and the open
        // screen stays up.
        await(() -> "Table 102 is already open".equals(hud()));
        assertFalse(open.isFinishing());
    }

    @Test
    public void openIsRefusedWithoutAGuestCountWhenTheConfigForcesOne() {
        // This is set before the home and open screens are built.
        FWYZLApplication.getAppConfig().ForceInputCustomNumWhenOpenDesk = true;
        HomeActivity home = home();
        clickTable(home, R.id.table_rv, "104");
        home.findViewById(R.id.table_info_action_btn).performClick();
        TableOpenActivity open = start(home, TableOpenActivity.class);
        // Both an empty field and zero count as no guests.
        for (String guests : new String[]{"", "0"}) {
            type(open, R.id.table_open_cus_number_edit, guests);
            // Resetting toasts before each click means the latest toast belongs to this attempt.
            ShadowToast.reset();
            open.findViewById(R.id.dialog_common_complete_layout).performClick();
            await(() -> true);
            assertEquals(open.getString(R.string.pos_no_cus_number), ShadowToast.getTextOfLatestToast());
            assertFalse(open.isFinishing());
        }
        // A freshly built home screen reloads the grid from the server, confirming that neither
        // attempt opened 104.
        assertFalse(table(home(), "104").isOpen());
    }

    @Test
    public void editChangesTheGuestCount() {
        HomeActivity home = home();
        open(home, "102", "2");
        clickTable(home, R.id.table_rv, "102");
        // Panel button 3 opens the edit screen, whose name field takes the new guest count.
        home.findViewById(R.id.table_action_btn_3).performClick();
        TableEditActivity edit = start(home, TableEditActivity.class);
        type(edit, R.id.nameEdit, "5");
        edit.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(Activity.RESULT_OK, done(home, edit));
        // The grid reloads after the result, so the new count is polled for rather than read at
        // once.
        await(() -> "5".equals(table(home, "102").custNumber));
    }

    @Test
    public void changeMovesTheTableToOneChosenFromTheEmptyTables() {
        HomeActivity home = home();
        open(home, "103", "2");
        clickTable(home, R.id.table_rv, "103");
        home.findViewById(R.id.table_info_action_btn).performClick();
        TableChangeActivity change = start(home, TableChangeActivity.class);
        change.findViewById(R.id.button_choose).performClick();
        // The chooser is opened from the change screen, so it is started and closed against
        // change, not home.
        PopTableChooseActivity chooser = start(change, PopTableChooseActivity.class);
        await(() -> tables(chooser, R.id.tableList).getCount() > 0);
        // The change offers empty tables only.
        for (int i = 0; i < tables(chooser, R.id.tableList).getCount(); i++) {
            assertFalse(((TableInfo) tables(chooser, R.id.tableList).getItem(i)).isOpen());
        }
        clickTable(chooser, R.id.tableList, "104");
        assertEquals(Activity.RESULT_OK, done(change, chooser));
        // The chosen number lands in the new-table field before the change is confirmed.
        assertEquals("104", ((CusClearTitleEditText) change.findViewById(R.id.textview_newtable_no)).editor().getText().toString());
        change.findViewById(R.id.button_ok).performClick();
        assertEquals(Activity.RESULT_OK, done(home, change));
        // After the move, 104 is open and 103 is free.
        await(() -> table(home, "104").isOpen() && !table(home, "103").isOpen());
    }

    @Test
    public void orderListsTableChooserSetsTheCurrentTable() {
        // Built directly rather than from home, so this chooser comes from the order list's table
        // field.
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        list.findViewById(R.id.table_no).performClick();
        PopTableChooseActivity chooser = start(list, PopTableChooseActivity.class);
        await(() -> tables(chooser, R.id.tableList).getCount() == 7);
        clickTable(chooser, R.id.tableList, "202");
        done(list, chooser);
        // Choosing 202 sets the current table in both the table manager and the order manager.
        assertEquals("202", app.getTableManager().getCurrTableNo());
        assertEquals("202", app.getOrderManager().getTableNo());
    }

    @Test
    public void mergedTableHoldsBothBills() throws Exception {
        // Both tables are seeded with one dish each before home() loads the grid.
        order("201", "10101", "0");
        order("202", "20101", "0");
        HomeActivity home = home();
        clickTable(home, R.id.table_rv, "201");
        home.findViewById(R.id.table_action_btn_2).performClick();
        TableMergeActivity merge = start(home, TableMergeActivity.class);
        type(merge, R.id.td_table_input, "202");
        merge.findViewById(R.id.dialog_common_complete_layout).performClick();
        assertEquals(Activity.RESULT_OK, done(home, merge));
        await(() -> !table(home, "201").isOpen());
        // Merging 201 into 202 closes 201 and leaves 202 with both bills: 38 for dish 10101 plus 8
        // for dish 20101.
        assertEquals(38 + 8, Double.parseDouble(table(home, "202").totalAmt), 0.001);
    }

    @Test
    public void cancelIsRefusedWhileDishesRemainAndClosesAnEmptyTable() throws Exception {
        order("101", "10101", "0");
        HomeActivity home = home();
        clickTable(home, R.id.table_rv, "101");
        home.findViewById(R.id.table_action_btn_4).performClick();
        TableCancelActivity refused = start(home, TableCancelActivity.class);
        // 101 still holds a dish, so the server refuses the cancel and the screen stays open.
        refused.findViewById(R.id.button_ok).performClick();
        await(() -> "Table 101 has dishes; return them first".equals(hud()));
        assertFalse(refused.isFinishing());

        // A table opened with no dishes is cancelled and then shows as closed.
        open(home, "104", "1");
        clickTable(home, R.id.table_rv, "104");
        home.findViewById(R.id.table_action_btn_4).performClick();
        TableCancelActivity cancel = start(home, TableCancelActivity.class);
        cancel.findViewById(R.id.button_ok).performClick();
        assertEquals(Activity.RESULT_OK, done(home, cancel));
        await(() -> !table(home, "104").isOpen());
    }

    @Test
    public void hurryTheWholeTable() throws Exception {
        order("102", "10101", "0");
        HomeActivity home = home();
        clickTable(home, R.id.table_rv, "102");
        // Panel button 6 hurries the whole table, and only the screen's OK result is checked.
        home.findViewById(R.id.table_action_btn_6).performClick();
        TableHurryActivity hurry = start(home, TableHurryActivity.class);
        hurry.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(Activity.RESULT_OK, done(home, hurry));
    }

    @Test
    public void wakeCallsUpTheWaitingDishesOnce() throws Exception {
        // With printState 1 the dish is held, so one dish waits to be called up.
        order("103", "10101", "1");
        HomeActivity home = home();
        clickTable(home, R.id.table_rv, "103");
        home.findViewById(R.id.table_action_btn_7).performClick();
        TableWakeActivity wake = start(home, TableWakeActivity.class);
        wakeTheFirstDish(wake);
        assertEquals(Activity.RESULT_OK, done(home, wake));

        // A second wake on the same table finds nothing waiting, because the first call already
        // released the dish.
        home.findViewById(R.id.table_action_btn_7).performClick();
        TableWakeActivity again = start(home, TableWakeActivity.class);
        wakeTheFirstDish(again);
        await(() -> "No dishes are waiting to be called".equals(hud()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void confirmTheWeighedQuantity() throws Exception {
        // One unit of dish 10201 at price 60; confirming a weight of 1.5 makes the table total 1.5
        // × 60 = 90.
        order("102", "10201", "1", "0", "60");
        HomeActivity home = home();
        clickTable(home, R.id.table_rv, "102");
        home.findViewById(R.id.table_action_btn_8).performClick();
        TableConfirmQtyActivity confirm = start(home, TableConfirmQtyActivity.class);
        RecyclerView dishes = confirm.findViewById(R.id.recyclerview);
        await(() -> dishes.getAdapter().getItemCount() == 1);
        confirm.findViewById(R.id.buttonConfirm).performClick();
        // The confirm button opens the number editor for the weight, which edit() then fills and
        // closes.
        await(() -> shadowOf(confirm).peekNextStartedActivityForResult() != null);
        edit(confirm, "1.5");
        assertEquals(Activity.RESULT_OK, done(home, confirm));
        await(() -> Double.parseDouble(table(home, "102").totalAmt) == 90);
    }

    @Test
    public void returnFoodWithAReasonFromTheServer() throws Exception {
        // Two units of dish 20101 with an empty SalePrice. Returning one leaves 8, so one unit is
        // priced 8.
        order("104", "20101", "2", "0", "");
        HomeActivity home = home();
        clickTable(home, R.id.table_rv, "104");
        home.findViewById(R.id.table_action_btn_5).performClick();
        TableReturnFoodActivity back = start(home, TableReturnFoodActivity.class);
        RecyclerView reasons = back.findViewById(R.id.btr_reason_list);
        RecyclerView dishes = back.findViewById(R.id.btr_dish_list);
        // Both lists load from the server: two return reasons and the table's single dish line.
        await(() -> reasons.getAdapter().getItemCount() == 2 && dishes.getAdapter().getItemCount() == 1);
        back.findViewById(R.id.dialog_common_complete_layout).performClick();
        // Confirming opens a number editor for the quantity to return.
        edit(back, "1");
        assertEquals(Activity.RESULT_OK, done(home, back));
        await(() -> Double.parseDouble(table(home, "104").totalAmt) == 8);
    }

    @Test
    public void cashierChosenForEditSignsTheCommand() {
        // Set before home(), so every screen built in this test reads this DogNo.
        FWYZLApplication.getAppConfig().DogNo = "9001-A01";
        HomeActivity home = home();
        open(home, "201", "2");
        clickTable(home, R.id.table_rv, "201");
        home.findViewById(R.id.table_action_btn_3).performClick();
        TableEditActivity edit = start(home, TableEditActivity.class);
        // The edit screen shows its chooser button in the SaaS build only; this opens the chooser as that button does.
        PopCashierChooseActivity.actionStartForResult(edit, "1001", 1002);
        PopCashierChooseActivity chooser = start(edit, PopCashierChooseActivity.class);
        RecyclerView list = chooser.findViewById(R.id.rvScItem);
        // The third row's holder exists only once the list has laid it out, so the test waits for
        // it before clicking.
        await(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        chooser.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, done(edit, chooser));
        // Picking the third cashier fills the edit screen's cashier field with 2001.
        assertEquals("2001", ((CusClearTitleEditText) edit.findViewById(R.id.cashierEdit)).editor().getText().toString());
        type(edit, R.id.nameEdit, "6");
        edit.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(Activity.RESULT_OK, done(home, edit));
        // The edit signed by the chosen cashier still goes through and updates the guest count.
        await(() -> "6".equals(table(home, "201").custNumber));
    }

    @Test
    public void unconfirmedDesksArePolledAndConfirmingOneCountsDown() throws Exception {
        AppConfig config = FWYZLApplication.getAppConfig();
        config.DogNo = "9001-A01";
        // Only create() runs here, so the private field can be set before the screen is started
        // and resumed.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity home = controller.get();
        // The SaaS build keeps state; this build is the LAN one.
        java.lang.reflect.Field saas = BaseActivity.class.getDeclaredField("retainState");
        saas.setAccessible(true);
        saas.set(home, true);
        controller.start().resume().visible();
        await(() -> home.findViewById(R.id.unconfirm_layout).getVisibility() == View.VISIBLE);
        // The unconfirmed-desk banner shows once a poll has returned, here with two desks.
        assertTrue(text(home, R.id.unconfirm_text).endsWith("(2)"));

        home.findViewById(R.id.unconfirm_text).performClick();
        // Tapping the count opens the dashboard screen for result.
        assertEquals(SaasMcActivity.class.getName(), shadowOf(home).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // What the dashboard page sends when the waiter confirms desk 104.
        post("http://api.example/api/api/SaasMc/MCWaiter", "act=waiting-desk-confirm&deskNo=104&tk="
                + app.getLoginUser().getMcToken());
        // Hands home the dashboard's result as a return from that screen would; the next poll
        // shows one desk left.
        shadowOf(home).callOnActivityResult(26, Activity.RESULT_OK, null);
        await(() -> text(home, R.id.unconfirm_text).endsWith("(1)"));
    }

    // ---- helpers

    /** Runs the main looper, moving its clock on so the screens' delayed steps run too. */
    private static void await(BooleanSupplier done) {
        // Each check first idles the main looper for 500 ms of virtual time, so posted and delayed
        // work runs before the condition is read. How long to keep checking is left to
        // TestSupport.waitFor.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.getAsBoolean();
        });
    }

    private static HomeActivity home() {
        // setup() runs create through resume, and the helper waits until the grid holds at least
        // one table.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> tables(home, R.id.table_rv).getCount() > 0);
        return home;
    }

    /** Opens a table from the home screen's panel and waits for the reloaded grid to show it. */
    private void open(HomeActivity home, String no, String guests) {
        clickTable(home, R.id.table_rv, no);
        home.findViewById(R.id.table_info_action_btn).performClick();
        TableOpenActivity open = start(home, TableOpenActivity.class);
        type(open, R.id.table_open_cus_number_edit, guests);
        open.findViewById(R.id.dialog_common_complete_layout).performClick();
        // Passing home as the opener lets it receive the open result and reload the grid.
        assertEquals(Activity.RESULT_OK, done(home, open));
        // table() returns null when the number is not in the grid, so null is checked before
        // isOpen().
        await(() -> table(home, no) != null && table(home, no).isOpen());
    }

    private <T extends Activity> T start(Activity from, Class<T> cls) {
        // Takes and removes the oldest for-result start the opener made, so each call consumes one
        // request. The assertion fails if that request is for another class.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        // The screen is built from the opener's own intent, so its extras reach the screen.
        T screen = Robolectric.buildActivity(cls, request.intent).setup().get();
        requests.put(screen, request);
        return screen;
    }

    /** Waits for the screen to close and hands its result to the screen that opened it. */
    private int done(Activity from, Activity screen) {
        // Polling on isFinishing gives a screen that finishes only after a server reply time to do
        // so before its result is read.
        await(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        // Reusing the stored request code makes the opener's onActivityResult run the branch for
        // that request; the screen must have been built by start().
        shadowOf(from).callOnActivityResult(requests.get(screen).requestCode, shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultCode();
    }

    /** Picks "by food" (the fourth way), then the first dish of the table's sale list, and confirms. */
    private static void wakeTheFirstDish(Activity wake) {
        RecyclerView ways = wake.findViewById(R.id.listTopView);
        RecyclerView dishes = wake.findViewById(R.id.listBottomView);
        await(() -> ways.findViewHolderForAdapterPosition(3) != null);
        ways.findViewHolderForAdapterPosition(3).itemView.performClick();
        await(() -> dishes.findViewHolderForAdapterPosition(0) != null);
        dishes.findViewHolderForAdapterPosition(0).itemView.performClick();
        wake.findViewById(R.id.btnConfirm).performClick();
    }

    private static ListAdapter tables(Activity a, int gridId) {
        // The home grid and the chooser lists are all GridViews whose items are TableInfo.
        return ((GridView) a.findViewById(gridId)).getAdapter();
    }

    /**
     * Scans the adapter's current items by desk number, so a reloaded grid is seen on the next
     * call; returns null when nothing matches.
     */
    private static TableInfo table(HomeActivity home, String no) {
        ListAdapter grid = tables(home, R.id.table_rv);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((TableInfo) grid.getItem(i)).deskNo.equals(no)) {
                return (TableInfo) grid.getItem(i);
            }
        }
        return null;
    }

    private static void clickTable(Activity a, int gridId, String no) {
        GridView grid = a.findViewById(gridId);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((TableInfo) adapter.getItem(i)).deskNo.equals(no)) {
                // A new item view is built for the match and clicked, so its click listener runs
                // without the grid being scrolled or laid out.
                adapter.getView(i, null, grid).performClick();
                return;
            }
        }
        // Reached when the grid has no table with that number.
        throw new AssertionError("no table " + no);
    }

    private static void clickRoom(RecyclerView rooms, String no) {
        RecyclerView.Adapter adapter = rooms.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder of view type 0 so its room number can be
            // read, since rows off screen have no holder.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rooms, 0);
            adapter.bindViewHolder(holder, i);
            if (no.equals(((TextView) holder.itemView.findViewById(R.id.roomNo)).getText().toString())) {
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no room " + no);
    }

    /** Enters a value in the number editor the screen opened. */
    private void edit(Activity screen, String value) {
        PopEditorActivity editor = start(screen, PopEditorActivity.class);
        ((CusClearEditText) editor.findViewById(R.id.input_value)).editor().setText(value);
        editor.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, done(screen, editor));
    }

    /**
     * Sets the inner editor of a titled edit field; the view must be a CusClearTitleEditText.
     */
    private static void type(Activity a, int id, String text) {
        ((CusClearTitleEditText) a.findViewById(id)).editor().setText(text);
    }

    private static String hud() {
        // The latest dialog of any kind is cast to ProgressDialog, and the result is null when no
        // dialog has been shown.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void order(String desk, String food, String printState) throws Exception {
        // One unit with an empty SalePrice.
        order(desk, food, "1", printState, "");
    }

    /** Puts a dish on a table as the order screens would; printState 1 holds it for calling up. */
    private static void order(String desk, String food, String qty, String printState, String price) throws Exception {
        // Uses the same user, password and DogNo set in setUp, a guest count of 2 and a single
        // detail row.
        String xml = "<ClientCommand><Command>wxOrderPack</Command><UserID>1001</UserID><UserPass>1001</UserPass>"
                + "<DogNo>900001</DogNo><DeskNo>" + desk + "</DeskNo><CustCount>2</CustCount><WaiterMan>1001</WaiterMan>"
                + "<OrderDetail><Row foodNo=\"" + food + "\" SaleQty=\"" + qty + "\" ItemSeq=\"1\" SuitIndex=\"0\" PrintState=\""
                + printState + "\" SalePrice=\"" + price + "\"/></OrderDetail></ClientCommand>";
        // The XML travels URL-encoded in the xmlFile field, and a ReturnCode of 0 in the reply
        // means the server accepted it.
        assertTrue(post("http://www.menuserver.example:8031", "xmlFile=" + URLEncoder.encode(xml, "UTF-8"))
                .contains("<ReturnCode>0</ReturnCode>"));
    }

    private static String post(String url, String form) throws Exception {
        // Sends the form as a UTF-8 url-encoded body and returns the whole reply as UTF-8 text; an
        // error status makes getInputStream throw.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
