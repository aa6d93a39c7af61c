/*
 * Runs the cashier screen for one order: it shows the due, discount, paid and unpaid amounts held
 * by the shared PayFlowManager default manager, lists recorded and unfinished online pay flows,
 * and offers a three-column grid of payment ways. Picking a way stores it in the manager's order
 * pay context, passes the zero-amount, already-paid and timeout checks, asks the presenter to
 * validate it, and then opens a pop-up activity chosen by payment type. Pop-up results come back
 * through onActivityResult keyed by request code and are turned into presenter calls. The
 * presenter answers through the PaymentView callbacks, which mostly post UI work with
 * runOnUiThread and end in a pay-flow reload. A reload with code 411 moves on to submission once
 * the order is paid in full.
 */
package com.telvebex.fwyzl.activity.pay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pay.PayFlowManager;

import app.trade.SpanTextBuilder;

import app.throttle.RateLimiter;

import app.util2.JsonParser;
import app.util2.NumberUtils;
import app.util2.StringUtils;

import adapter.PayFlowAdapter;
import adapter.PaywayAdapter;
import adapter.UnfinishedFlowAdapter;

import pay.mvp.PaymentPresenter;
import pay.mvp.PaymentView;


import com.telvebex.core.domain.FwyzlPosMbCard;
import com.telvebex.core.domain.FwyzlSearchCardInfo;
import com.telvebex.core.domain.MenuClientSetting;
import com.telvebex.core.domain.coupon.DouyinCouponItem;
import com.telvebex.core.domain.coupon.MeituanCouponItem;
import com.telvebex.core.domain.coupon.SaaSCouponItem;
import com.telvebex.core.enums.Payway;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.lakala.PopPayLakalaActivity;
import com.telvebex.fwyzl.activity.newland.PopNewlandPayActivity;
import com.telvebex.fwyzl.activity.share.BaseNfcActivity;
import com.telvebex.fwyzl.activity.share.CaptureActivity;
import com.telvebex.fwyzl.activity.share.ConfirmBoxActivity;
import com.telvebex.fwyzl.activity.share.PopInputScanActivity;
import com.telvebex.fwyzl.activity.share.PopListBaseActivity;
import com.telvebex.fwyzl.activity.share.PopMbCardListActivity;
import com.telvebex.fwyzl.activity.share.PopNumbericEditorActivity;
import com.telvebex.fwyzl.config.DebugConfig;
import com.telvebex.fwyzl.event.CaptureEvent;
import com.telvebex.fwyzl.model.DouyinPrepareResponse;
import com.telvebex.fwyzl.model.DouyinSku;
import com.telvebex.fwyzl.model.DouyinTimeCardInfo;
import com.telvebex.fwyzl.model.DouyinVerifyResponse;
import com.telvebex.fwyzl.model.MeituanCouponConsume;
import com.telvebex.fwyzl.model.MeituanCouponPrepare;
import com.telvebex.fwyzl.model.OrderPayFlow;
import com.telvebex.fwyzl.model.PaywayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import telvebex.model.system.Action;
import telvebex.model.system.Rslt;

/**
 * Implements PaymentView so the presenter created in onCreate can report back. Any call that
 * touches the presenter must come after createPresenter, because the field stays null until then.
 */
public class CashierDeskActivity extends BaseNfcActivity implements PaymentView {
	private PaymentPresenter presenter;
	private RecyclerView payFlowRecycler;
	private PayFlowAdapter payFlowAdapter;
	private UnfinishedFlowAdapter unfinishedAdapter;
	private RecyclerView unfinishedRecycler;
	/**
	 * Starts as null and is handed to the adapter in that state; onPayFlowsLoaded replaces it with
	 * the manager's list, and the click listeners read this field at click time, so positions
	 * index the latest list.
	 */
	private List<OrderPayFlow> payFlows;
	/**
	 * Replaced on every unfinished-flow load so that check clicks index the list the adapter is
	 * currently showing.
	 */
	private List<OrderPayFlow> unfinishedFlows;
	private TextView shouldAmountView;
	private TextView paidAmountView;
	private TextView unpaidAmountView;
	private TextView discountView;
	private RecyclerView paywayRecycler;
	private PaywayAdapter paywayAdapter;

	/**
	 * Holds the single coupon found by the coupon search between opening the coupon pop-up
	 * (request 4002) and its result, which then checks this same item.
	 */
	private SaaSCouponItem saasCouponItem;
	/**
	 * Kept so the index returned by the card list pop-up (request 18) can be mapped back to a card
	 * in payWithSelectedCard.
	 */
	private List<FwyzlSearchCardInfo> searchedCards;
	private Button submitButton;

	private Button scrollTopButton;
	private TextView cardInfoView;
	private TextView timeoutView;
	/**
	 * Stays null until getPaywayListCallback runs; openSaaSMbCardPay falls back to no SMS code and
	 * a null cert while it is null.
	 */
	private MenuClientSetting clientSetting;
	private List<PaywayItem> paywayItems;
	/**
	 * Set by checkPayFlow and cleared only in checkOrderPayflowCallback, so at most one status
	 * check is sent to the presenter at a time.
	 */
	private boolean checkingPayFlow = false;

	private void reloadPayFlowsAfterRefund() {
		reloadPayFlows();
	}

	/**
	 * One match pays with that card straight away. Several matches open a picker under request
	 * code 18, and onActivityResult feeds the picked index to payWithSelectedCard.
	 * searchCardCallback has already filtered out null or empty lists.
	 */
	private void handleSearchedCards(List<FwyzlSearchCardInfo> searchedCards) {
		this.searchedCards = searchedCards;
		if (searchedCards.size() == 1) {
			payWithCard(searchedCards.get(0).CardID, false, searchedCards.get(0).CardType, searchedCards.get(0).SellWay);
		} else {
			PopMbCardListActivity.actionStartForResult(this, getString(R.string.app_title_same_card_found), searchedCards, true, 18);
		}
	}

	private void refreshAfterUncheckCoupon() {
		reloadPayFlows();
	}

	/**
	 * Request code 0 only refreshes the amounts and lists; unlike 411 it never starts submission.
	 */
	private void reloadPayFlows() {
		loadPayFlowHistory(0);
	}

	private void reloadPayFlowsAfterCardPay() {
		reloadPayFlowsAfterPay();
	}

	/**
	 * 加载并处理支付流水记录
	 * 
	 * @param requestCode
	 *            为 411 时，已付清后进入提交流程
	 */
	private void loadPayFlowHistory(int requestCode) {
		// The outcome arrives in loadAndProcessPayFlowHistoryCallback, which hands the same
		// requestCode on to onPayFlowsLoaded; a failed load is dropped without any message.
		presenter.loadAndProcessPayFlowHistory(application.getDatabase(), requestCode);
	}

	private void loadUnfinishedOnlineFlows() {
		presenter.loadUnfinishedOnlinePayFlowHistory(application.getDatabase());
	}

	@Override
	public void onReadCardIdSuccess(String cardId) {
		// A card read from NFC is refused with a toast while retainState is false; otherwise it
		// follows the NFC path of payWithCard.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!retainState) {
					showLongOrShortToast(getString(R.string.app_title_invalid_activity));
					return;
				}
				payWithCard(cardId, true, null, null);
			}
		});
	}

	private void openWxCardPay(String cardScanCode) {
		PopPayCSWxCardActivity.actionStartForResult(this, cardScanCode, 5004);
	}

	/**
	 * 检查并执行会员卡结算
	 */
	private void payWithCard(String cardId, boolean nfc, String cardType, String sellWay) {
		// 检查是否可以继续支付
		if (nfc) {
			// Only a tapped card runs these checks, because no grid tile was pressed. It installs
			// the presenter's NFC payment way into the shared context and then repeats the
			// zero-amount, paid-enough and timeout checks that selectPayway applies. Scanned or
			// searched cards skip straight to the lookup.
			if (presenter.getNfcPaywayItem() == null) {
				showLongOrShortToast(getString(R.string.app_title_invalid_activity));
				return;
			}

			PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().PaywayItem = presenter.getNfcPaywayItem();

			if (!PayFlowManager.getDefaultManager().allowPayAmountZero(PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().PaywayItem)) {
				showToastOrMsgBox(R.string.app_title_set_pay_way);
				return;
			}

			// 已付清时，询问是否直接提交
			if (PayFlowManager.getDefaultManager().isPaidEnough()) {
				showTwoButtonDialog(CashierDeskActivity.this, getString(R.string.app_title_exactly_count_pay), getString(R.string.app_title_ok_at_card_used), getString(com.sunmi.paylib.R.string.confirm), getString(com.sunmi.paylib.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openPaySubmit();
					}
				}, null);

				return;
			}

			// 支付超时则提示
			if (PayFlowManager.getDefaultManager().isPayTimeout(getAppConfig())) {
				showLongToast(R.string.app_title_pay_timeout);
				return;
			}
		}// end if (nfc)

		// 查询卡信息及卡支付信息
		showLoading();
		// The answer comes to getCardInfoAndCardPaymentInfoCallback, which saves the card into the
		// context and, on success, opens the SaaS member-card pay pop-up.
		presenter.getCardInfoAndCardPaymentInfo(cardId, sellWay);
	}

	private void cancelAndFinish() {
		// The caller sees RESULT_CANCELED with an empty intent whenever the cashier is left
		// through back or the toolbar.
		Intent resultIntent = new Intent();
		setResult(RESULT_CANCELED, resultIntent);

		finish();
	}

	@Override
	protected boolean isBackAllowed() {
		// Always returns false after exiting. Base-class back handling therefore stops, and the
		// toolbar listener's own exitCashier branch is never reached, so the screen is finished
		// only once.
		exitCashier();
		return false;
	}

	private void exitCashier() {
		cancelAndFinish();
	}

	@Override
	protected void onTick() {
		super.onTick();

		// Redrawn on every tick with the seconds left from the manager, for example
		// "label:42label" built from the two string resources. Ticking starts in initViews and
		// onResume and stops in onPause.
		timeoutView.setText(String.format(Locale.getDefault(), "%s:%d%s", getString(R.string.app_title_payway_pay_valid), PayFlowManager.getDefaultManager().getTimeoutSeconds(getAppConfig()), getString(R.string.app_title_seconds)));
	}

	private void refreshAmountViews() {
		// Each value is read fresh from the manager's order pay context, so calling this after any
		// reload brings all four figures up to date.
		SpanTextBuilder.setAmountText(this, shouldAmountView, PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().getUsedPaymentInfo().getShouldAmt(), 38, 24, R.color.white);
		SpanTextBuilder.setAmountText(this, discountView, String.format(Locale.getDefault(), "%s: ", getString(R.string.app_title_discount_amount)), PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().getUsedPaymentInfo().getMbDiscAmt(), 16, 12, R.color.yellow);

		SpanTextBuilder.setAmountText(this, paidAmountView, String.format(Locale.getDefault(), "%s: ", getString(R.string.app_title_paid_amount)), PayFlowManager.getDefaultManager().getTotalPaidAmountString(), 16, 12, R.color.yellow);
		SpanTextBuilder.setAmountText(this, unpaidAmountView, String.format(Locale.getDefault(), "%s: ", getString(R.string.app_title_unpaid_amount)), PayFlowManager.getDefaultManager().getNotPaidAmountString(), 16, 12, R.color.green);
		// The submit button appears only once the manager reports the order as paid enough; before
		// that the only way forward is through the payment grid.
		if (PayFlowManager.getDefaultManager().isPaidEnough()) {
			submitButton.setVisibility(View.VISIBLE);
		} else {
			submitButton.setVisibility(View.GONE);
		}
	}

	private void readIntent() {
		getIntent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.x_pay_cashier_desk_layout);

		readIntent();
		// Registration is needed so barcode results, which arrive as CaptureEvent rather than
		// activity results, reach onEventMainThread; onDestroy undoes it.
		EventBus.getDefault().register(this);
		// Prepares the shared manager before initViews reads its order pay context for the title
		// and before refreshAmountViews reads its amounts.
		PayFlowManager.getDefaultManager().prepareToPay(application, getAppConfig());

		// The grid adapter is built from this list in initPaywayGrid, so it must exist first;
		// getPaywayListCallback swaps it for the server list later.
		paywayItems = new ArrayList<>();

		// Views are looked up here, and the init methods that follow set adapters on those
		// recycler fields, so this call must run first.
		initViews();
		refreshAmountViews();
		initPayFlowList();
		initUnfinishedList();
		initPaywayGrid();
		// 布局变化后重新判断是否显示“返回顶部”按钮
		paywayRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onLayoutChanged();
			}
		});
		initNfcManager(getAppConfig());

		// Created after the views and adapters so that its callbacks find them ready, and before
		// the three loads below, which all call into it.
		createPresenter();
		reloadPayFlows();
		loadUnfinishedOnlineFlows();
		fetchPaywayList();
		mockNfcReadIfEnabled();
	}

	private void initPayFlowList() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// 关键点，确保高度正确
		layoutManager.setAutoMeasureEnabled(true);
		payFlowRecycler.setLayoutManager(layoutManager);

		// The listener resolves the position against the payFlows field when clicked rather than
		// capturing the list now, which is still null at this point.
		payFlowAdapter = new PayFlowAdapter(this, payFlows, new PayFlowAdapter.ActionListener() {
			@Override
			public void onCancelClick(int position) {
				cancelPayFlow(payFlows.get(position), position);
			}

			@Override
			public void onDeleteClick(int position) {
				deletePayFlow(payFlows.get(position), position);
			}
		});
		payFlowRecycler.setAdapter(payFlowAdapter);

		// 确保尺寸由内容决定
		payFlowRecycler.setHasFixedSize(false);
		// 关闭嵌套滚动
		payFlowRecycler.setNestedScrollingEnabled(false);
	}

	private void initUnfinishedList() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// 关键点，确保高度正确
		layoutManager.setAutoMeasureEnabled(true);
		unfinishedRecycler.setLayoutManager(layoutManager);
		// As with the pay-flow list, the listener reads unfinishedFlows at click time, so it
		// follows each reload.
		unfinishedAdapter = new UnfinishedFlowAdapter(this, unfinishedFlows, new UnfinishedFlowAdapter.OnCheckListener() {
			@Override
			public void onCheckClick(int position) {
				checkPayFlow(unfinishedFlows.get(position), position);
			}
		});
		unfinishedRecycler.setAdapter(unfinishedAdapter);

		// 确保尺寸由内容决定
		unfinishedRecycler.setHasFixedSize(false);
		// 关闭嵌套滚动
		unfinishedRecycler.setNestedScrollingEnabled(false);
	}

	private void deletePayFlow(OrderPayFlow flow, int position) {
		showLoading();
		presenter.deleteOrderPayflow(flow, position);
	}

	private void cancelPayFlow(OrderPayFlow flow, int position) {
		showLoading();
		presenter.cancelOrderPayflow(flow, position);
	}

	private void reloadPayFlowsAfterPay() {
		loadPayFlowHistory(411);
	}

	private void checkPayFlow(OrderPayFlow flow, int position) {
		showLoading();
		// While a check is pending a second tap returns here and sends no new request;
		// checkOrderPayflowCallback clears the flag.
		if (checkingPayFlow) return;
		checkingPayFlow = true;
		presenter.checkOrderPayflow(flow, position);
	}

	private void initPaywayGrid() {
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		// 关键点：自动测量（防止被折叠）
		layoutManager.setAutoMeasureEnabled(true);
		paywayRecycler.setLayoutManager(layoutManager);

		paywayAdapter = new PaywayAdapter(this, paywayItems, new PaywayAdapter.OnPaywaySelectedListener() {
			@Override
			public void onPaywaySelected(PaywayItem item) {
				selectPayway(item);
			}
		});
		paywayRecycler.setAdapter(paywayAdapter);

		// 关键点：RecyclerView 不自己滚动
		paywayRecycler.setHasFixedSize(false);
		paywayRecycler.setNestedScrollingEnabled(false);
	}

	public static void actionStartForResult(Context context, int requestCode) {
		// The context is cast to Activity, so callers must pass an Activity; on exit this screen
		// returns RESULT_CANCELED to them.
		Intent intent = new Intent(context, CashierDeskActivity.class);

		((Activity) context).startActivityForResult(intent, requestCode);
	}

	private void selectPayway(PaywayItem paywayItem) {
		// The item is stored before the checks because dispatchPayway, onCaptureResult and
		// openSaaSCardScan all read the chosen way back from the shared context.
		PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().PaywayItem = paywayItem;
		if (!PayFlowManager.getDefaultManager().allowPayAmountZero(paywayItem)) {
			showToastOrMsgBox(R.string.app_title_set_pay_way);
			return;
		}

		// 已付清时，询问是否直接提交
		if (PayFlowManager.getDefaultManager().isPaidEnough()) {
			showTwoButtonDialog(CashierDeskActivity.this, getString(R.string.app_title_exactly_count_pay), getString(R.string.app_title_ok_at_card_used), getString(com.sunmi.paylib.R.string.confirm), getString(com.sunmi.paylib.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openPaySubmit();
				}
			}, null);

			return;
		}

		// check timeout
		if (PayFlowManager.getDefaultManager().isPayTimeout(getAppConfig())) {
			showLongToast(R.string.app_title_pay_timeout);
			return;
		}

		showLoading();
		// The presenter validates the payment number; checkPayInfoCallback then calls
		// dispatchPayway on success or shows the error with a delay argument of 5.
		presenter.checkPayInfo(paywayItem.getPayNo());
	}

	private void updateScrollTopButton() {
		int[] location = new int[2];
		paywayRecycler.getLocationOnScreen(location);
		int top = location[1]; // 在屏幕中的 Y 坐标
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		int height = paywayRecycler.getHeight();
		// 如果列表顶部低于屏幕底部以上 100dp，或整个列表在屏幕上方，则显示按钮
		if (top > screenHeight - (int) (100 * getResources().getDisplayMetrics().density) || top + height < 0) {
			scrollTopButton.setVisibility(View.VISIBLE);
		} else {
			scrollTopButton.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		// StepPay in the shared context picks between the first-pay title and the no-stage title.
		String title = PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().StepPay ? getString(R.string.app_title_first_pay) : getString(R.string.app_title_no_stage_pay);
		setupToolbar(title).setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isBackAllowed()) {
					exitCashier();
				}
			}
		});
		paywayRecycler = (RecyclerView) findViewById(R.id.paywayList);
		payFlowRecycler = (RecyclerView) findViewById(R.id.pay_flow_recyclerview);
		unfinishedRecycler = (RecyclerView) findViewById(R.id.unfinished_flow_recyclerview);
		NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
		scrollTopButton = (Button) findViewById(R.id.scrollTopButton);
		TextView scrollAnchorView = (TextView) findViewById(R.id.topAnchor);
		shouldAmountView = (TextView) findViewById(R.id.should_amount);
		paidAmountView = (TextView) findViewById(R.id.paid_amount);
		unpaidAmountView = (TextView) findViewById(R.id.not_paid_amount);
		discountView = (TextView) findViewById(R.id.discount_amount);
		submitButton = (Button) findViewById(R.id.submit_button);
		timeoutView = (TextView) findViewById(R.id.timeout_counter);
		cardInfoView = (TextView) findViewById(R.id.card_info);

		if (getAppConfig().isKuaiCanMode()) {
			// INVISIBLE rather than GONE hides the countdown in this mode but keeps its space, so
			// the layout does not shift.
			timeoutView.setVisibility(View.INVISIBLE);
		} else {
			timeoutView.setVisibility(View.VISIBLE);
		}
		startTicking();

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openPaySubmit();
			}
		});

		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				updateScrollTopButton();
			}
		});

		scrollTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Scrolls to the anchor's top offset inside the scroll view, then hides the button
				// at once rather than waiting for the next scroll event.
				scrollView.smoothScrollTo(0, scrollAnchorView.getTop());
				scrollTopButton.setVisibility(View.GONE);
			}
		});

		updateScrollTopButton();
	}

	private void showCardInfo(boolean success, FwyzlPosMbCard usedCardInfo) {
		// Both a success flag and a non-null card are needed to show the name and card number on
		// two lines; any other case clears and collapses the view.
		if (success && usedCardInfo != null) {
			cardInfoView.setText(String.format(Locale.getDefault(), "%s\n%s", usedCardInfo.MbName, usedCardInfo.CardID));
			cardInfoView.setVisibility(View.VISIBLE);
		} else {
			cardInfoView.setText(StringUtils.emptyString());
			cardInfoView.setVisibility(View.GONE);
		}
	}

	private void openSaaSMbCardPay() {
		reloadPayFlows();

		// The SMS code is required only when the client setting holds exactly "Y"; request 5005
		// reloads with code 411 on success.
		boolean needSmsCode = false;
		if (clientSetting != null) {
			needSmsCode = "Y".equals(clientSetting.IcCardSaleNeedSmsCode);
		}
		PopPaySaaSMbCardActivity.actionStartForResult(this, needSmsCode, clientSetting != null ? clientSetting.Cert : null, 5005);
	}

	private void showDouyinSkuEditor(DouyinPrepareResponse response) {
		//按次团购券
		DouyinSku child = response.data.certificates.get(0).sku;
		if (response.data.certificates.get(0).time_card != null) {
			DouyinTimeCardInfo timeCard = response.data.certificates.get(0).time_card;
			// Time card: the editor is bounded by 1 and the remaining uses, for example
			// times_count 10 and times_used 3 give at most 7. The verify token rides along as
			// extra info and returns under request 3003.
			PopNumbericEditorActivity.actionStartForResult(this, getString(R.string.app_title_verify_token_input_dy),
					String.format(getString(R.string.app_title_x_item_sku_dy), child.title, timeCard.times_count - timeCard.times_used + ""),
					"  " + String.format(getString(R.string.app_title_x_sale_price), "  " + NumberUtils.getShortString(StringUtils.parseToDouble(StringUtils.convertFenToYuan(child.market_price), 0))),
					getString(R.string.app_title_prompt_count_pay), 1, timeCard.times_count - timeCard.times_used, 1, 3003, response.data.verify_token);
		} else {
			// 套餐团购券且有第三方商品编号时，检查账单中是否已有该商品
			if (child.groupon_type == 1 && !StringUtils.isNullOrTrimEmpty(child.third_sku_id)) {
				PayFlowManager.getDefaultManager().foodExistInBillList(child.third_sku_id);
			}
			// Package coupon: the upper bound is the certificate count, for example 3 certificates
			// allow redeeming 1 to 3 under request 3002.
			PopNumbericEditorActivity.actionStartForResult(this, getString(R.string.app_title_verify_token_input_dy),
					String.format(getString(R.string.app_title_x_item_sku), child.title, response.data.certificates.size() + ""),
					"  " + String.format(getString(R.string.app_title_x_sale_price), "  " + NumberUtils.getShortString(StringUtils.parseToDouble(StringUtils.convertFenToYuan(child.market_price), 0))),
					getString(R.string.app_title_prompt_count_pay), 1, response.data.certificates.size(), 1, 3002, response.data.verify_token);
		}
	}

	private void openPaySubmit() {
		PopPaySubmitActivity.actionStartForResult(this, 8008);
	}

	/**
	 * 核销抖音预售券
	 */
	private void consumeDouyinCoupon(String inputNo, String inputVal, boolean useTimeCard) {
		// 检查是否支付超时
		if (PayFlowManager.getDefaultManager().isPayTimeout(getAppConfig())) {
			showLongToast(R.string.app_title_pay_timeout);
			return;
		}

		showLoading();
		// Success is reported to consumeDyCouponCallback, which reloads with code 411 so a fully
		// paid order moves on to submission.
		presenter.consumeDyCoupon(inputNo, inputVal, useTimeCard);
	}

	/**
	 * 核销美团预售券
	 */
	private void consumeMeituanCoupon(String inputNo, String inputVal) {
		// 检查是否支付超时
		if (PayFlowManager.getDefaultManager().isPayTimeout(getAppConfig())) {
			showLongToast(R.string.app_title_pay_timeout);
			return;
		}

		showLoading();
		presenter.consumeMtCoupon(inputNo, inputVal);
	}

	private void checkSaaSCouponItem(SaaSCouponItem item) {
		// 检查是否支付超时
		if (PayFlowManager.getDefaultManager().isPayTimeout(getAppConfig())) {
			showLongToast(R.string.app_title_pay_timeout);
			return;
		}

		showLoading();
		// Checks the coupon kept in saasCouponItem; a success reloads with code 411 through
		// onSaaSCouponChecked.
		presenter.checkSaaSCoupon(item);
	}

	private void searchCardByNo(String val) {
		showLoading();
		presenter.searchCard(val);
	}

	private void payWithSelectedCard(int selectedIndex) {
		// selectedIndex comes from the picker opened in handleSearchedCards, so it indexes the
		// same searchedCards list saved there.
		FwyzlSearchCardInfo selectedCardInfo = searchedCards.get(selectedIndex);
		payWithCard(selectedCardInfo.CardID, false, selectedCardInfo.CardType, selectedCardInfo.SellWay);
	}

	private void onLayoutChanged() {
		updateScrollTopButton();
	}

	private void dispatchPayway() {
		// 执行选定的支付方式
		PaywayItem paywayItem = PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().PaywayItem;
		if (paywayItem.getPayway() == Payway.MeituanCoupon) {
			PopInputScanActivity.actionStartForResult(this, paywayItem.getRemark(), getString(R.string.app_title_verify_token_input), StringUtils.emptyString(), DebugConfig.MockScanMtCoupon ? DebugConfig.MockScanMtCouponResult : StringUtils.emptyString(), DebugConfig.MockScanMtCoupon ? DebugConfig.MockScanMtCouponResult : StringUtils.emptyString(), null, "int", 2001, DebugConfig.MockScanMtCoupon, true);
			return;
		} else if (paywayItem.getPayway() == Payway.FwyzlCash) {
			PopPayFwyzlCashActivity.actionStartForResult(this, 5008);
		}
		if (paywayItem.getPayway() == Payway.DouyinCoupon) {
			PopInputScanActivity.actionStartForResult(this, paywayItem.getRemark(), getString(R.string.app_title_verify_token_input_dy), StringUtils.emptyString(), DebugConfig.MockScanDyCoupon ? DebugConfig.MockScanDyCouponResult : StringUtils.emptyString(), DebugConfig.MockScanDyCoupon ? DebugConfig.MockScanDyCouponResult : StringUtils.emptyString(), null, "int", 3001, DebugConfig.MockScanDyCoupon, true);
		} else if (paywayItem.getPayway() == Payway.SaasCoupon) {
			PopInputScanActivity.actionStartForResult(this, paywayItem.getRemark(), getString(R.string.app_title_item_code), StringUtils.emptyString(), DebugConfig.MockSaaSCouponScan ? DebugConfig.MockSaaSCouponId : StringUtils.emptyString(), DebugConfig.MockSaaSCouponScan ? DebugConfig.MockSaaSCouponId : StringUtils.emptyString(), null, "int", 4001, DebugConfig.MockSaaSCouponScan, true);
		} else if (paywayItem.isQrcodePayway()) {
			PopPayQrcodeActivity.actionStartForResult(this, PayFlowManager.getDefaultManager().getNotPaidAmount(), PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().PangDingFoods, paywayItem.isWxQrcodePayChannelType(), 5003);
		} else if (paywayItem.isBarcodePayway()) {
			if (DebugConfig.MockBarcodeScan) {
				CaptureActivity.mockPushHandleDecodeEvent(this, DebugConfig.MockBarcodeDynamicId, 2100);
			} else {
				// The scanner title shows the payment name plus the unpaid amount, formatted with
				// Locale.CHINA.
				final String title = String.format(Locale.CHINA, "%s(%s %s)", paywayItem.getRemark(), getString(R.string.app_title_do_pay), PayFlowManager.getDefaultManager().getNotPaidAmountString());
				// The scanner opens only through checkPermissionByXX with the CAMERA permission,
				// which runs the action that starts CaptureActivity.
				checkPermissionByXX(Manifest.permission.CAMERA, CashierDeskActivity.this, new Action() {
					@Override
					public void doAction() {
						CaptureActivity.actionStart(CashierDeskActivity.this, title, 2100);
					}
				});
			}
		} else if (paywayItem.getPayway() == Payway.YinLianCard) {
			// Both this branch and the next open the same pop-up with request 5006, differing only
			// in the mode string passed.
			PopPayLakalaActivity.actionStartForResult(this, "0", 5006);
		} else if (paywayItem.getPayway() == Payway.LakalaScan) {
			PopPayLakalaActivity.actionStartForResult(this, "1", 5006);
		} else if (paywayItem.getPayway() == Payway.XindaluYinLianCard) {
			PopNewlandPayActivity.actionStartForResult(this, 5007);
		} else if (paywayItem.getPayway() == Payway.Cash) {
			// 检查有没有付过现金
			Rslt<Boolean> rslt = PayFlowManager.getDefaultManager().payFlowsContains(application.getDatabase(), getAppConfig().DogNo, paywayItem.getPayway());
			if (rslt.isDefaultBizSuccess()) {
				if (rslt.getData().booleanValue()) {
					showToastOrMsgBox(R.string.app_title_cash_only_one);
					return;
				}
			}// end if
			PopPayCashActivity.actionStartForResult(this, 5002);
		} else if (paywayItem.getPayway() == Payway.YcIcCard) {
			// With NFC on, the user is prompted and foreground dispatch is set so a tapped card
			// can be read. Without it, a confirm box under request 15 offers NFC settings on OK
			// and otherwise falls back to the SaaS card scan.
			if (isNfcEnabled()) {
				showToastOrMsgBox(R.string.app_title_please_read_card);
				trySetForegroundDispatch();
			} else {
				showConfirm(getString(R.string.app_title_device_no_support_nfc), getString(R.string.app_title_device_open_nfc_btn), getString(com.sunmi.paylib.R.string.cancel), getString(com.sunmi.paylib.R.string.ok), 15);
			}
		} else if (paywayItem.getPayway() == Payway.YccySaaSCard) {
			openSaaSCardScan();
		} else if (paywayItem.getPayway() == Payway.YccyCSWxCard) {
			PopInputScanActivity.actionStartForResult(this, paywayItem.getRemark(), getString(R.string.app_title_scan_wechat_card_code), StringUtils.emptyString(), DebugConfig.MockYccyCSWxCardScan ? DebugConfig.MockYccyCSWxCardId : StringUtils.emptyString(), DebugConfig.MockYccyCSWxCardScan ? DebugConfig.MockYccyCSWxCardId : StringUtils.emptyString(), null, "string", 5001, DebugConfig.MockYccyCSWxCardScan, true);
		}
	}

	private void openSaaSCardScan() {
		// Request 10 sends the scanned text to searchCardByNo; the other arguments match those of
		// the WeChat card scan.
		PopInputScanActivity.actionStartForResult(this, PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().PaywayItem.getRemark(), getString(R.string.app_title_scan_wechat_card_code), StringUtils.emptyString(), DebugConfig.MockYccySaaSWxCardScan ? DebugConfig.MockYccySaaSWxCardId : StringUtils.emptyString(), DebugConfig.MockYccySaaSWxCardScan ? DebugConfig.MockYccySaaSWxCardId : StringUtils.emptyString(), null, "string", 10, DebugConfig.MockYccySaaSWxCardScan, true);
	}

	private void onCaptureResult(int captureType, String text) {
		// Routes by the payment way chosen earlier, not by the capture type. A CS WeChat card
		// opens the card pop-up, a SaaS card goes to payWithCard without the NFC checks, and a
		// barcode way goes to the barcode pop-up.
		PaywayItem paywayItem = PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().PaywayItem;
		if (paywayItem.getPayway() == Payway.YccyCSWxCard) {
			String cardScanCode = text;
			openWxCardPay(cardScanCode);
		} else if (paywayItem.getPayway() == Payway.YccySaaSCard) {
			String cardScanCode = text;
			payWithCard(cardScanCode, false, null, null);
		} else if (paywayItem.isBarcodePayway()) {
			openBarcodePay(text);
		}
	}

	private void fetchDouyinCouponInfo(String couponCode) {
		showLoading();
		presenter.getDyCouponInfo(couponCode);
	}

	private void fetchMeituanCouponInfo(String couponCode) {
		showLoading();
		presenter.getMtCouponInfo(couponCode);
	}

	private void fetchPaywayList() {
		showLoading();
		presenter.getPaywayList();
	}

	@Override
	public void getPaywayListCallback(List<PaywayItem> paywayItems, boolean icCardAsMag, MenuClientSetting clientSetting) {
		// The setting is stored before the UI post, so openSaaSMbCardPay sees it even if the
		// posted block has not run yet.
		CashierDeskActivity.this.clientSetting = clientSetting;

		hideLoading();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// NFC is initialised only when the presenter reports icCardAsMag.
				if(icCardAsMag) initNfcIfEnabled();

				CashierDeskActivity.this.paywayItems = paywayItems;
				refreshPaywayList();
			}
		});
	}

	private void refreshPaywayList() {
		// The adapter is given the new list and then told to redraw everything.
		paywayAdapter.updateDataSource(paywayItems);
		paywayAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes pair with the starts in this class: 10 SaaS card scan, 15 NFC prompt, 18
		// card picker, 2001/2002 Meituan scan and count, 3001/3002/3003 Douyin scan and counts,
		// 4001/4002 SaaS coupon scan and confirm, 5001-5008 the payment pop-ups, and 8007 the
		// submit confirm box. Most branches act only on RESULT_OK.
		if (requestCode == 10) {
			// SaaS卡扫卡号后查卡
			if (resultCode == RESULT_OK) {
				String result = PopInputScanActivity.getVal(data);
				if (StringUtils.isNullOrTrimEmpty(result)) return;
				searchCardByNo(result);
			}
		} else if (requestCode == 4002) {
			// 普通优惠券核销
			if (resultCode == RESULT_OK) {
				checkSaaSCouponItem(saasCouponItem);
			}
		} else if (requestCode == 13) {
			// Only OK keeps the screen open with a message box; any other result cancels and
			// finishes the cashier.
			if (resultCode == Activity.RESULT_OK) {
				showMessageBox(getString(R.string.app_title_web), true);
			} else {
				cancelAndFinish();
			}
		} else if (requestCode == 15) {
			if (resultCode == RESULT_OK) {
				openNfcSettings();
			} else {
				openSaaSCardScan();
			}
		} else if (requestCode == 18) {
			if (resultCode == Activity.RESULT_OK) {
				int selectedIndex = PopListBaseActivity.getSelectedIndex(data);
				payWithSelectedCard(selectedIndex);
			}
		} else if (requestCode == 2001) {
			if (resultCode == RESULT_OK) {
				String result = PopInputScanActivity.getVal(data);
				// In mock mode the configured result replaces whatever came back, before the blank
				// check runs.
				if (DebugConfig.MockScanMtCoupon) {
					result = DebugConfig.MockScanMtCouponResult;
				}
				if (StringUtils.isNullOrTrimEmpty(result)) return;
				fetchMeituanCouponInfo(result);
			}
		} else if (requestCode == 2002) {
			if (resultCode == RESULT_OK) {
				// extInfo is the certificate code that showMeituanCouponEditor passed in, and the
				// value is the count picked in the editor.
				String extInfo = PopNumbericEditorActivity.getExtInfo(data);
				String inputNo = PopNumbericEditorActivity.getVal(data);
				consumeMeituanCoupon(extInfo, inputNo);
			}
		} else if (requestCode == 3001) {
			if (resultCode == RESULT_OK) {
				String result = PopInputScanActivity.getVal(data);
				if (DebugConfig.MockScanDyCoupon) {
					result = DebugConfig.MockScanDyCouponResult;
				}
				if (StringUtils.isNullOrTrimEmpty(result)) return;
				// 开始处理
				fetchDouyinCouponInfo(result);
			}
		} else if (requestCode == 3002) {
			// 按张数核销
			if (resultCode == RESULT_OK) {
				String extInfo = PopNumbericEditorActivity.getExtInfo(data);
				String inputNo = PopNumbericEditorActivity.getVal(data);// 本次核销份数
				consumeDouyinCoupon(extInfo, inputNo, false);
			}
		} else if (requestCode == 3003) {
			if (resultCode == RESULT_OK) {
				// 按次核销
				consumeDouyinCoupon(PopNumbericEditorActivity.getExtInfo(data), PopNumbericEditorActivity.getVal(data), true);
			}
		} else if (requestCode == 4001) {
			// 普通优惠券扫码
			if (resultCode == RESULT_OK) {
				String result = PopInputScanActivity.getVal(data);
				if (DebugConfig.MockSaaSCouponScan) {
					result = DebugConfig.MockSaaSCouponId;
				}
				if (StringUtils.isNullOrTrimEmpty(result)) return;
				// 开始处理
				fetchSaaSCouponList(result, 0);
			}
		} else if (requestCode == 5005) {
			if (resultCode == RESULT_OK) {
				reloadPayFlowsAfterPay();
			}
		} else if (requestCode == 5004) {
			if (resultCode == RESULT_OK) {
				reloadPayFlowsAfterPay();
			}
		} else if (requestCode == 5001) {
			if (resultCode == RESULT_OK) {
				String result = PopInputScanActivity.getVal(data);
				if (StringUtils.isNullOrTrimEmpty(result)) return;
				openWxCardPay(result);
			}
		} else if (requestCode == 5002) {
			//现金
			if (resultCode == RESULT_OK) {
				// The amounts come back from the cash pop-up as strings and are passed on in the
				// order due, cash given, change.
				String shouldPayAmount = PopPayCashActivity.getShouldPay(data);
				String changeAmount = PopPayCashActivity.getChangeAmt(data);
				String cashAmount = PopPayCashActivity.getCashAmt(data);
				submitCashPayment(shouldPayAmount, cashAmount, changeAmount);
			}
		} else if (requestCode == 5008) {
			if (resultCode == RESULT_OK) {
				String cashAmount = PopPayFwyzlCashActivity.getCashAmt(data);
				// Only the cash amount is known here; the due and change arguments are empty
				// strings.
				submitFwyzlCashPayment(StringUtils.emptyString(), cashAmount, StringUtils.emptyString());
			}
		} else if (requestCode == 5003) {
			// A failed or cancelled QR or barcode payment reloads only the unfinished online list,
			// where the pending flow can be checked by hand.
			if (resultCode == RESULT_OK) {
				reloadPayFlowsAfterPay();
			} else {
				loadUnfinishedOnlineFlows();
			}
		} else if (requestCode == 5006) {
			if (resultCode == RESULT_OK) {
				reloadPayFlowsAfterPay();
			}
		} else if (requestCode == 5007) {
			if (resultCode == RESULT_OK) {
				reloadPayFlowsAfterPay();
			}
		} else if (requestCode == 8007) {
			if (resultCode == RESULT_OK) {
				openPaySubmit();
			}
		}
	}

	private void submitCashPayment(String shouldPayAmount, String cashAmount, String changeAmount) {
		// 检查是否支付超时
		if (PayFlowManager.getDefaultManager().isPayTimeout(getAppConfig())) {
			showLongToast(R.string.app_title_pay_timeout);
			return;
		}

		showLoading();
		presenter.payByCash(shouldPayAmount, cashAmount, changeAmount);
	}

	private void submitFwyzlCashPayment(String shouldPay, String cashAmount, String changeAmt) {
		// 检查是否支付超时
		if (PayFlowManager.getDefaultManager().isPayTimeout(getAppConfig())) {
			showLongToast(R.string.app_title_pay_timeout);
			return;
		}

		showLoading();
		presenter.payByFwyzlCash(shouldPay, cashAmount, changeAmt);
	}

	/**
	 * 显示优惠券信息数据录入框
	 */
	private void showMeituanCouponEditor(MeituanCouponPrepare response, String certCode) {
		// 非代金券且有第三方商品编号时，检查账单中是否已有该商品
		if (!response.vourcher) {
			if (!StringUtils.isNullOrTrimEmpty(response.thirdProductId)) {
				PayFlowManager.getDefaultManager().foodExistInBillList(response.thirdProductId);
			}
		}

		// The editor gets max(minConsume, 1), count and max(minConsume, 1) again; a deal with
		// minConsume 0 and count 3 passes 1, 3, 1. The certificate code comes back as extra info
		// under request 2002.
		PopNumbericEditorActivity.actionStartForResult(this, getString(R.string.app_title_verify_token_input),
				String.format(getString(R.string.app_title_x_item_sku), response.dealTitle, response.count + ""),
				"  " + String.format(getString(R.string.app_title_x_sale_price), "  " + NumberUtils.getShortString(response.dealValue)),
				getString(R.string.app_title_prompt_count_pay), Math.max(response.minConsume, 1), response.count, Math.max(response.minConsume, 1), 2002, certCode);

	}

	/**
	 * SaaS后台普通优惠券列表
	 */
	private void fetchSaaSCouponList(String couponCode, int pageIndex) {
		showLoading();
		// The first argument is always empty here; only the scanned code and page index vary.
		presenter.getSaaSCouponList(StringUtils.emptyString(), couponCode, pageIndex);
	}

	@Override
	public void getDyCouponInfoCallback(DouyinPrepareResponse response, String termNo, String token, String extInfo, boolean success, String message) {
		hideLoading();
		if (success) {
			// A successful answer with no certificates ends in a toast and opens no editor.
			if (response.data.certificates.isEmpty()) {
				showLongOrShortToast(getString(R.string.app_title_has_not_active));
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDouyinSkuEditor(response);
					}
				});
			}
		} else {
			showMessageBox(message, true);
		}
	}

	@Override
	public void getMtCouponInfoCallback(final MeituanCouponPrepare prepareResponse, String term_no, String inputNo,
										boolean success, String message) {
		hideLoading();
		if (success) {
			// A count of zero means nothing can be redeemed, so the editor is not opened.
			if (prepareResponse.count == 0) {
				showLongOrShortToast(getString(R.string.app_title_has_not_active));
				return;
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMeituanCouponEditor(prepareResponse, inputNo);
				}
			});
		} else {
			showMessageBox(message, true);
		}
	}

	@Override
	public void consumeDyCouponCallback(DouyinVerifyResponse verifyResponse, String phone, List<String> certCode,
										String extNo, List<DouyinCouponItem> resultCoupons, String uuid,
										boolean success, String message, boolean shareCoupon, int cssjReal) {
		hideLoading();

		// On success the reload uses code 411, so an order paid in full by the coupon goes on to
		// submission; the other returned values are not used here.
		if (success) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onDouyinCouponConsumed();
				}
			});
		} else {
			showMessageBox(message, true);
		}
	}

	@Override
	public void getSaaSCouponListCallback(boolean success, String error, int mbCount, List<SaaSCouponItem> mbCoupons) {
		hideLoading();

		if (!success) {
			showMessageBox(error, true);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onSaaSCouponsLoaded(mbCoupons);
				}
			});
		}
	}

	@Override
	public void consumeMtCouponCallback(MeituanCouponConsume couponConsume, String certCode, String inputNo,
										String token, List<MeituanCouponItem> mtCoupons, boolean success, String errMsg, int cssjReal) {
		hideLoading();

		if (!success) {
			showMessageBox(errMsg, true);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onMeituanCouponConsumed();
				}
			});
		}
	}

	@Override
	public void loadUnfinishedOnlinePayFlowHistoryCallback(boolean success, List<OrderPayFlow> unfinishedFlows) {
		// A failed load is ignored, leaving the current unfinished list on screen.
		if (!success) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onUnfinishedFlowsLoaded(unfinishedFlows);
			}
		});
	}

	@Override
	public void loadAndProcessPayFlowHistoryCallback(boolean success, int requestCode) {
		// Failure is ignored here too; the amounts and list only change when a load succeeds.
		if (!success) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onPayFlowsLoaded(requestCode);
			}
		});
	}

	@Override
	public void refundByCardCallback(boolean success, String error) {
		hideLoading();

		// A successful refund reloads with code 0, so no submit prompt follows it.
		if (!success) {
			showMessageBox(error, true);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reloadPayFlowsAfterRefund();
				}
			});
		}
	}

	private void onPayByCashDone() {
		reloadPayFlowsAfterPay();
	}

	@Override
	public void payByCashCallback(boolean success, String tips) {
		hideLoading();

		if (!success) {
			showMessageBox(tips, true);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onPayByCashDone();
				}
			});
		}
	}

	@Override
	public void payByFwyzlCashCallback(boolean success, String tips) {
		hideLoading();

		if (!success) {
			showMessageBox(tips, true);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A successful cash-card payment reloads with code 411, as cash payment does.
					reloadPayFlowsAfterCardPay();
				}
			});
		}
	}

	@Override
	public void uncheckSaaSCouponCallback(boolean success, String message, String couponItem) {
		hideLoading();

		if (success) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshAfterUncheckCoupon();
				}
			});
		} else {
			showMessageBox(message, true);
		}
	}

	private void onUnfinishedFlowsLoaded(List<OrderPayFlow> unfinishedFlows) {
		// The field is replaced before the adapter refresh so that later check clicks index the
		// new list.
		this.unfinishedFlows = unfinishedFlows;
		unfinishedAdapter.refreshData(unfinishedFlows);
		updateScrollTopButton();
	}

	private void onPayFlowsLoaded(int requestCode) {
		refreshAmountViews();
		// The list comes from the manager after the presenter has processed the history, and it
		// replaces the field the click listeners read.
		payFlows = PayFlowManager.getDefaultManager().getPayFlows();
		payFlowAdapter.refreshData(payFlows);

		updateScrollTopButton();

		// Only reloads made after a payment (code 411) can move on, and only when the order is
		// paid enough. With manual submit set, a confirm box under 8007 asks first; otherwise the
		// submit pop-up opens at once.
		if (requestCode == 411) {
			if (PayFlowManager.getDefaultManager().isPaidEnough()) {
				if (PayFlowManager.getDefaultManager().ManualSubmitToClient()) {
					ConfirmBoxActivity.actionStart(this, getString(R.string.app_title_exactly_count_pay), getString(R.string.app_title_exactly_count_pay_msg), getString(com.sunmi.paylib.R.string.cancel), getString(com.sunmi.paylib.R.string.confirm), null, true, 5, 8007);
				} else {
					openPaySubmit();
				}
			}
		}
	}

	@Override
	public void cancelDyCouponCallback(String couponNo, boolean success, String message, int requestCode) {
		hideLoading();

		if (!success) {
			showMessageBox(message, true);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reloadPayFlowsOnDouyinCancel();
				}
			});
		}
	}

	private void reloadPayFlowsOnDouyinCancel() {
		reloadPayFlows();
	}

	@Override
	public void cancelMtCouponCallback(String couponNo, String couponData, boolean success, String message, boolean result, int requestCode, Object extra) {
		hideLoading();

		if (!success) {
			showMessageBox(message, true);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reloadPayFlowsOnMeituanCancel();
				}
			});
		}
	}

	private void reloadPayFlowsOnMeituanCancel() {
		reloadPayFlows();
	}

	@Override
	public void searchCardCallback(boolean success, String message, List<FwyzlSearchCardInfo> searchedCards) {
		hideLoading();

		if (!success) {
			showLongOrShortToast(message);
		} else {
			// A successful search with a null or empty list shows the no-card toast and changes
			// nothing.
			if (searchedCards == null || searchedCards.isEmpty()) {
				showLongOrShortToast(getString(R.string.app_title_save_failed_card));
				return;
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleSearchedCards(searchedCards);
				}
			});
		}
	}

	@Override
	public void getCardInfoAndCardPaymentInfoCallback(boolean success, String message, FwyzlPosMbCard builtCardInfo) {
		// 保存到上下文
		PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().UsedCardInfo = builtCardInfo;

		hideLoading();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The card label is updated in either case; only on success is the SaaS
				// member-card pay pop-up opened after it.
				onCardInfoLoaded(success, builtCardInfo);
			}
		});

		if (!success) {
			showLongOrShortToast(message);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openSaaSMbCardPay();
				}
			});
		}
	}

	private void onCardInfoLoaded(boolean success, FwyzlPosMbCard usedCardInfo) {
		showCardInfo(success, usedCardInfo);
	}

	@Override
	public void deleteOrderPayflowCallback(boolean success, final String tips, int position) {
		hideLoading();

		// Unlike the other callbacks, this one reloads directly instead of posting the reload.
		if (success) {
			reloadPayFlows();
		} else {
			showLongOrShortToast(tips);
		}
	}

	@Override
	public void cancelOrderPayflowCallback(boolean success, final String tips, int position) {
		hideLoading();

		if (success) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reloadPayFlowsOnFlowCancel();
				}
			});
		} else {
			showLongOrShortToast(tips);
		}
	}

	private void reloadPayFlowsOnFlowCancel() {
		reloadPayFlows();
	}

	@Override
	public void checkOrderPayflowCallback(boolean paid, boolean closed, String tips, int position) {
		hideLoading();
		// The flag is cleared before anything else, so the next check is allowed whatever the
		// outcome, and the tips are always shown.
		checkingPayFlow = false;
		showLongOrShortToast(tips);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onCheckPayFlowDone(paid, closed);
			}
		});
	}

	private void onCheckPayFlowDone(boolean paid, boolean closed) {
		// A paid or closed flow leaves the unfinished list, so that list is reloaded. Only a paid
		// one also reloads with code 411; a still-pending flow changes nothing.
		if (paid || closed) {
			loadUnfinishedOnlineFlows();
			if (paid) {
				reloadPayFlowsAfterPay();
			}
		}
	}

	@Override
	public void checkPayInfoCallback(boolean result, String errMsg) {
		hideLoading();

		if (!result) {
			showMessageBox(errMsg, true, true, 5);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onPayInfoChecked();
				}
			});
		}
	}

	private void onPayInfoChecked() {
		dispatchPayway();
	}

	@Override
	public void checkSaaSCouponCallback(boolean result, String tips, String coupon) {
		hideLoading();

		if (!result) {
			showMessageBox(tips, true);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onSaaSCouponChecked();
				}
			});
		}
	}

	private void onSaaSCouponChecked() {
		reloadPayFlowsAfterPay();
	}

	private void onSaaSCouponsLoaded(List<SaaSCouponItem> mbCoupons) {
		// Exactly one coupon is stored and opened in the pop-up as JSON under request 4002. More
		// than one shows a message, and an empty or null list does nothing.
		if (mbCoupons != null && !mbCoupons.isEmpty()) {
			if (mbCoupons.size() > 1) {
				showMessageBox(getString(R.string.app_title_has_single_active), true);
			} else {
				saasCouponItem = mbCoupons.get(0);
				PopPaySaaSCouponActivity.actionStartForResult(this, JsonParser.defaultInstance().toJson(saasCouponItem), 4002);
			}
		}
	}

	private void onDouyinCouponConsumed() {
		reloadPayFlowsAfterPay();
	}

	private void onMeituanCouponConsumed() {
		reloadPayFlowsAfterPay();
	}

	private void createPresenter() {
		// Built once with the database, retainState, config, NFC support and the login account and
		// password; later calls keep the existing instance.
		if (presenter == null) {
			presenter = new payment.PaymentPresenter(this, this, application.getDatabase(), retainState, getAppConfig(), isDeviceSupportNfc(), getFWYZLApplication().getLoginUser().getAccount(), getFWYZLApplication().getLoginUser().getPassword());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		startTicking();
	}

	@Override
	protected void onPause() {
		super.onPause();

		cancelTicking();
	}

	@Override
	public void onDestroy() {
		// Unregistered before the base teardown so no CaptureEvent is delivered while NFC and the
		// presenter are being released.
		EventBus.getDefault().unregister(this);

		super.onDestroy();

		releaseNfc();
		releasePresenter();
	}

	private void releasePresenter() {
		if (presenter != null) {
			presenter.onDestroy();
		}
	}

	private void mockNfcReadIfEnabled() {
		if (!DebugConfig.MockNfcRead) return;

		// Only in mock mode: after 1000 ms a configured card id is fed into onReadCardIdSuccess,
		// as if a card had been tapped.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onReadCardIdSuccess(DebugConfig.MockNfcReadCardId);
			}
		}, 1000);
	}

	/**
	 * 二维码/条形码扫描后回调
	 * @param e
	 */
	@Subscribe
	public void onEventMainThread(CaptureEvent e) {
		// A set e.f is finished and cleared first. Blank e.c stops here. Only when e.d equals
		// 2100, the code used when starting CaptureActivity in dispatchPayway, and
		// RateLimiter.canProceed() returns true, are e.d and e.c passed to onCaptureResult.
		if (e.f != null) {
			e.f.finish();
			e.f = null;
		}
		if (StringUtils.isNullOrTrimEmpty(e.c)) return;

		if (2100 == e.d) {
			if (!RateLimiter.canProceed()) return;
			onCaptureResult(e.d, e.c);
		}
	}

	private void openBarcodePay(String text) {
		// Uses the same request code 5003 as the QR pop-up, so both share the
		// reload-or-check-unfinished handling in onActivityResult.
		PopPayBarcodeActivity.actionStartForResult(this, text, PayFlowManager.getDefaultManager().getNotPaidAmount(), 5003);
	}
}
