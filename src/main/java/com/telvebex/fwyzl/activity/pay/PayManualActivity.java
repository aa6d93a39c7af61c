/*
 * Runs a manual-amount checkout screen: the amount is typed on a calculator keypad, a tender is
 * picked, and confirming builds a one-item order from a configured food and pays it. clickConfirm
 * first makes sure the client setting and the food detail are loaded, then startPay either opens a
 * scanner (results return through the CaptureEvent handler), asks for card confirmation, or
 * submits directly. Presenter callbacks move onto the UI thread before touching views, and dialog
 * outcomes return through onActivityResult by request code. Shared state is payType, cardId, the
 * selected member card, the payContext snapshot and the paying flag.
 */
package com.telvebex.fwyzl.activity.pay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import pay.mvp.BarcodePayPresenter;
import pay.mvp.PayQueryView;
import app.calculator.CalculatorDisplay;
import app.cardpay.CardPayPresenter;
import app.cardpay.CardPayView;
import app.pos.mvp.ClientSettingCallback;
import app.pos.mvp.ClientSettingView;
import app.taste.ClientSettingPresenter;
import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodCatInfo;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.FwyzlPosMbCard;
import com.telvebex.core.domain.FwyzlSearchCardInfo;
import com.telvebex.core.domain.MenuClientSetting;
import com.telvebex.core.domain.OrderPay;
import com.telvebex.core.domain.YccyPayResponse;
import com.telvebex.core.enums.OnlinePaywayChannel;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.SaasMcActivity;
import com.telvebex.fwyzl.activity.share.CaptureActivity;
import com.telvebex.fwyzl.activity.share.ConfirmBoxActivity;
import com.telvebex.fwyzl.activity.share.MessageBoxActivity;
import com.telvebex.fwyzl.activity.share.PopEditorActivity;
import com.telvebex.fwyzl.activity.share.PopListBaseActivity;
import com.telvebex.fwyzl.activity.share.PopMbCardListActivity;
import com.telvebex.fwyzl.config.DebugConfig;
import com.telvebex.fwyzl.event.CaptureEvent;
import com.telvebex.fwyzl.model.PayManualContext;
import com.telvebex.fwyzl.model.SubmitOrderPackResult;

import food.view.FoodPresenter;
import food.view.FoodView;

import app.keypad.AmountListener;

import app.pay2.PayServiceFactory;
import app.pay2.PayUtil;
import pay.api.PayChannel;

import app.server.PayAmounts;

import order.OrderView;
import submitimpl.SubmitPresenterImpl;

import app.trade.ActivityBridge;

import app.util2.AndroidUtils;
import app.util2.NumberUtils;
import app.util2.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import telvebex.model.system.Action;
import telvebex.model.system.ActionWith2;

public class PayManualActivity
    extends PayManualBaseActivity
    implements AmountListener, PayQueryView, CardPayView, ClientSettingCallback, FoodView, OrderView {
  /**
   * Only ever set to true, by applyClientSetting when the setting allows cash; it gates both
   * btnCashClick and the cash branch of startPay.
   */
  private boolean cashPaySupported;
  /**
   * Card id from a scan, NFC read, card search or list choice; null or blank means no card, which
   * startPay rejects for card tenders, and prepareOrder copies it into payContext.SaasOrIcCardId.
   */
  private String cardId;
  private FoodPresenter foodDetailPresenter;
  /**
   * Stays null until a food detail load succeeds; clickConfirm calls startPay only when it is set,
   * and prepareOrder overwrites its SalePrice1.
   */
  private FoodInfo food;
  private ClientSettingView settingPresenter;
  /**
   * Null until the first successful setting query; while null, clickConfirm re-queries with
   * request id 1 instead of paying.
   */
  private MenuClientSetting clientSetting;
  private PayChannel payService;
  /**
   * Taken by ordinal from the client setting; it keeps its previous value, null at first, when
   * that ordinal is out of range.
   */
  private OnlinePaywayChannel paywayChannel;
  /**
   * Passed to doCardSAndSubmitOrderPack and compared in its success and failure callbacks, so only
   * card-payment results are acted on there.
   */
  private final int cardRequestCode = 1001;
  /**
   * Request code for the member-card login scan; a CaptureEvent whose d equals it is routed to
   * queryCardInfo with this same code.
   */
  private final int mbLoginRequestCode = 8801;
  /**
   * While true, the resetPayState override does nothing and the login button clears the card
   * instead of scanning; setMbCard sets it and clearMbCard clears it.
   */
  private boolean mbCardSelected = false;
  private FwyzlPosMbCard mbCard;
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
  /**
   * Set while the keypad is in negative mode; the WX, ALI and SCA clicks return early and
   * updatePayButtonStyles leaves those three buttons' styles untouched.
   */
  private boolean payLocked = false;
  private SubmitPresenterImpl submitPresenter;
  /**
   * Tender code written into OrderPay.PayNo; empty means no tender is chosen, which clickConfirm
   * rejects.
   */
  private String payType = StringUtils.emptyString();
  /**
   * True from the start of a pay or submit request until its result callback; isBackAllowed
   * refuses to leave while it is set.
   */
  private boolean paying = false;
  private final int maxRetryCount = 4;
  /**
   * Counts down on each failed order submit. Starting at 4: failures one to three resubmit
   * automatically (4→3→2→1), the fourth reaches 0, resets to 4 and shows the retry dialog 1031.
   */
  private int retriesLeft = maxRetryCount;
  /**
   * Snapshot of amount, card and flow number taken by prepareOrder at every startPay; set to null
   * after a successful submit.
   */
  private PayManualContext payContext;
  private CardPayPresenter cardPresenter;
  private BarcodePayPresenter payPresenter;
  protected ActivityBridge soundPlayer;
  /**
   * Last card search result; onCardSelected indexes it with the position returned by the list
   * popup, so it must still hold that same list.
   */
  private List cardChoices;

  @Override
  public void doCardSAndSubmitOrderPackFailed(String error, String reqIdOrTranFlowNo, int requestCode) {
    // Loading is hidden for every request code, but only a card-payment failure clears paying and
    // offers a retry.
    hideLoading(reqIdOrTranFlowNo);

    if (requestCode == cardRequestCode) {
      paying = false;
      // Dialog 1032: OK resubmits the card payment with the unchanged payContext, cancel abandons
      // the order list.
      showConfirm(getString(R.string.ask_note), String.format("%s(%s)", getString(R.string.error_payment_failed_), reqIdOrTranFlowNo),
              getString(com.sunmi.paylib.R.string.cancel), getString(com.sunmi.paylib.R.string.retry), 1032);
    }
  }

  @Override
  public void doCardSAndSubmitOrderPackSuccess(FwyzlPosMbCard mbcard, int requestCode) {
    hideLoading();

    // The returned card is handled on the UI thread because onCardPaySuccess updates views and
    // prints.
    runOnUiThread(() -> {
      onCardPaySuccess(requestCode, mbcard);
    });
  }

  @Override
  public void getCardInfoFailed(String error, int requestCode) {
    hideLoading();
    // Falls back to the query-failed text when the error is null; clearMbCard then drops any
    // selected card and runs resetPayState.
    showLongOrShortToast(StringUtils.notNullString(error, getString(R.string.query_failed_)));
    clearMbCard();
  }

  @Override
  public void getCardInfoSuccess(FwyzlPosMbCard fwyzlPosMbCard, int requestCode) {
    hideLoading();
    // cardId is stored before the UI hop, so a later startPay sees the card even before
    // showCardInfo runs.
    cardId = fwyzlPosMbCard.CardID;

    runOnUiThread(() -> {
      showCardInfo(fwyzlPosMbCard);
    });
  }

  @Override
  public void getClientSettingCallback(boolean isPass, String errMessage, boolean needShowIn3D, int requestCode, MenuClientSetting clientSetting, HashMap<String, Object> extraParams) {
    // The setting is applied on the UI thread because applyClientSetting can show a dialog and
    // start NFC reading.
    runOnUiThread(() -> {
      onClientSettingResult(isPass, errMessage, clientSetting);
    });
  }

  @Override
  public void getFoodDetailCallback(boolean got, String error, FoodInfo foodDetail, FoodCatInfo catInfo) {
    runOnUiThread(() -> {
      onFoodDetailResult(got, foodDetail, error);
    });
  }

  @Override
  public void getPayInfoCallback(boolean got, String error, PayAmounts payAmounts, String requestId) {

  }

  @Override
  public void getFoodListCallback(boolean got, String error, List<CateWithFood> cateWithFoods) {

  }

  @Override
  public void payByCardCallback(boolean success, String msg, FwyzlPosMbCard fwyzlPosMbCard, String tranFlowNo,
                                YccyPayResponse response, int requestCode, String extInfo) {

  }

  @Override
  public void refundByCardCallback(boolean success, String msg, int accountType) {

  }

  @Override
  public void sendOrderCallback(boolean got, String errMsg, boolean sendErrorFromServer, MenuClientSetting clientSetting, String orderNo) {

  }

  @Override
  public void sendOrderNeedPaiHao() {

  }

  @Override
  public void payByCardEndCallback(boolean success, String msg, FwyzlPosMbCard fwyzlPosMbCard) {

  }

  @Override
  public void negativeChanged(boolean negative) {
    // Negative mode forces IC-card pay and greys out WX, ALI and cash; leaving it clears the input
    // and re-enables those buttons.
    if (negative) {
      negativeButton.setBackgroundResource(R.drawable.button_function_pop_bg2);
      negativeButton.setTextColor(getResources().getColor(R.color.white_bk2));
      resultText.setHint(R.string.enter_positive_number_please);
      showHint(R.string.cannot_enter_negative_number);
      lockPayButtons();
    } else {
      negativeButton.setBackgroundResource(R.drawable.button_function_pop_bg);
      negativeButton.setTextColor(getResources().getColor(R.color.black));
      resultText.setHint(R.string.enter_positive_or_negative_number_please);
      resetInput();
      unlockPayButtons();
    }
  }

  @Override
  public void onOutOfRange() {
    if (keypadView != null) {
      // The hint is cleared by scheduleReset after 3000 ms.
      showHint(R.string.out_of_allowed_range);
      scheduleReset(3000);
    }
  }

  @Override
  public void onResultChanged(final String newResult) {
    if (keypadView != null) {
      // Posted with runOnUiThread so resultText is always set on the main thread.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          resultText.setText(newResult);
        }
      });
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request codes: 1039 citiao card number entry, 1040 card list choice, 1025 payment re-query
    // prompt, 1033 card-use confirmation, 1032 card-pay retry, 1031 submit retry, 1035 payment
    // success box, 1036 NFC prompt, 1037 and 1038 food number editor.
    if (requestCode == 1039) {
      if (resultCode == RESULT_OK) {
        String cardNo = PopEditorActivity.getVal(data);
        if (!StringUtils.isNullOrTrimEmpty(cardNo)) {
          searchCardByNo(cardNo);
        }
      }
    } else if (requestCode == 1040) {
      if (resultCode == RESULT_OK) {
        int selectedIndex = PopListBaseActivity.getSelectedIndex(data);
        onCardSelected(selectedIndex);
      }
    } else if (requestCode == 1025) {
      if (resultCode == Activity.RESULT_OK) {
        retryPayQuery();
      } else {
        // Declining the re-query abandons the pending one-item order.
        application.getOrderManager().finishOrderList();
      }
    } else if (requestCode == 1033) {
      if (resultCode == Activity.RESULT_OK) {
        submitCardPayOrder();
      } else {
        application.getOrderManager().finishOrderList();
      }
    } else if (requestCode == 1032) {
      if (resultCode == Activity.RESULT_OK) {
        submitCardPayOrder();
      } else {
        application.getOrderManager().finishOrderList();
      }
    } else if (requestCode == 1031) {
      if (resultCode == Activity.RESULT_OK) {
        // The extra info carried back is the OutFlowNo passed to the 1031 dialog, so the retried
        // submit keeps the same out flow number.
        submitOrderPack(true, ConfirmBoxActivity.getExtInfo(data), 5);
      } else {
        application.getOrderManager().finishOrderList();
        // Besides abandoning the order, the selected card is released so the next sale starts
        // without it.
        clearMbCard();
      }
    } else if (requestCode == 1035) {
      if (resultCode == RESULT_OK) {
        // The extra info is the tranFlowId given to the box in payTransFinished, so the order is
        // submitted with the online payment's flow number as OutFlowNo.
        String exInfo = MessageBoxActivity.getExtInfo(data);
        submitOrderPack(false, exInfo, 4);
      }
    } else if (requestCode == 1036) {
      if (resultCode == Activity.RESULT_OK) {
        openNfcSettings();
      }
    } else if (requestCode == 1037) {
      if (resultCode == RESULT_OK) {
        String foodNo = data.getStringExtra("val");
        onFoodNoChosen(foodNo, false);
      }
    } else if (requestCode == 1038) {
      if (resultCode == RESULT_OK) {
        String foodNo = data.getStringExtra("val");
        // Code 1038 follows a failed food lookup, so true makes onFoodNoChosen rerun clickConfirm
        // with the new number.
        onFoodNoChosen(foodNo, true);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fwyzl_paikmanual);
    bindUI();
    // Registered before anything can open the scanner, so CaptureEvent reaches onEventMainThread;
    // onDestroy unregisters it.
    org.greenrobot.eventbus.EventBus.getDefault().register(this);
    initIntentData();
    refreshPayTypeButtons();
    initPayConfig(getAppConfig());
    keypadView = new CalculatorDisplay(this);
    payPresenter = new app.coupon.pay.BarcodePayPresenter(this, this);
    cardPresenter = new presenter.CardPayPresenter(getBaseContext(), this);
    // The setting presenter must exist before queryClientSetting(0) below, which dereferences it.
    initSettingPresenter();
    getFoodDetailPresenter();
    initSubmitPresenter();
    setupToolbar(String.format("%s(v%s)", getString(com.umeng.umzid.R.string.app_name), AndroidUtils.getVersionName(this)))
        .setNavigationOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (isBackAllowed()) {
              exitToLogin();
            }
          }
        });
    // Request id 0 marks the initial load; clickConfirm uses 1 when the setting is still missing.
    queryClientSetting(0);
    foodNameText.setOnClickListener(view -> onFoodButtonClick(view));
    soundPlayer = new ActivityBridge(this);
    afterCreate();
  }

  /**
   * Always returns false; when no payment is running it calls exitToLogin itself, so callers never
   * take their own back action.
   */
  @Override
  protected boolean isBackAllowed() {
    if (paying) {
      return false;
    } else {
      exitToLogin();
    }

    return false;
  }

  /**
   * Creates the food presenter lazily on first call and returns the same instance afterwards.
   */
  protected FoodPresenter getFoodDetailPresenter() {
    if (foodDetailPresenter != null) {
      return foodDetailPresenter;
    }

    foodDetailPresenter = new app.food.FoodPresenter(this, this, application);
    return foodDetailPresenter;
  }

  protected void initIntentData() {
    Intent intent = getIntent();
  }

  @Override
  public void bindUI() {
    super.bindUI();
    this.findViewById(R.id.btnWxPay).setOnClickListener(view -> onWxButtonClick(view));
    this.findViewById(R.id.btnAliPay).setOnClickListener(view -> onAliButtonClick(view));
    this.findViewById(R.id.btnCash).setOnClickListener(view -> onCashButtonClick(view));
    this.findViewById(R.id.btnIcPay).setOnClickListener(view -> onIcCardButtonClick(view));
    this.findViewById(R.id.btnSaaS).setOnClickListener(view -> onSaaSButtonClick(view));
    this.findViewById(R.id.btnCitiao).setOnClickListener(view -> onCitiaoButtonClick(view));
    this.findViewById(R.id.btnConfirm).setOnClickListener(view -> onConfirmButtonClick(view));
    this.findViewById(R.id.btnStatistical).setOnClickListener(view -> onStatisticalButtonClick(view));
    this.findViewById(R.id.btnLogin).setOnClickListener(view -> onMbLoginButtonClick(view));
  }

  private void onWxButtonClick(View wxButton) {
    btnWxClick();
  }

  private void onAliButtonClick(View aliButton) {
    btnAliClick();
  }

  private void onCashButtonClick(View cashButton) {
    btnCashClick();
  }

  private void onIcCardButtonClick(View icCardButton) {
    btnICCardClick();
  }

  private void onSaaSButtonClick(View saasButton) {
    btnSaaSCardClick();
  }

  private void onCitiaoButtonClick(View citiaoButton) {
    btnCitiaoCardClick();
  }

  private void onConfirmButtonClick(View confirmButton) {
    clickConfirm();
  }

  private void onStatisticalButtonClick(View statisticalButton) {
    clickStatistical();
  }

  private void onMbLoginButtonClick(View loginButton) {
    btnMbLoginClick();
  }

  /**
   * Ignored while payLocked; the choice is saved in the app config, so refreshPayTypeButtons
   * restores it next time the screen opens.
   */
  public void btnWxClick() {
    if (payLocked) {
      return;
    }

    payType = "WX";
    getAppConfig().setWxPay();
    saveAppConfig();
    // Clears every tender highlight and the pay state before this button is highlighted.
    updatePayButtonStyles(true);
    wxButton.setBackgroundResource(R.drawable.button_function_pop_bg2);
    wxButton.setTextColor(getResources().getColor(R.color.white_bk2));
  }

  public void btnAliClick() {
    if (payLocked) {
      return;
    }

    payType = "ALI";
    getAppConfig().setAliPay();
    saveAppConfig();
    updatePayButtonStyles(true);
    aliButton.setBackgroundResource(R.drawable.button_function_pop_bg2);
    aliButton.setTextColor(getResources().getColor(R.color.white_bk2));
  }

  public void btnCashClick() {
    if (payLocked) {
      return;
    }

    // Cash also needs the client setting's permission, which is off until the setting has loaded.
    if (!cashPaySupported) {
      showLongOrShortToast(getString(R.string.payway_not_supported));
      return;
    }

    payType = "SCA";
    getAppConfig().setCashPay();
    saveAppConfig();
    updatePayButtonStyles(true);
    cashButton.setBackgroundResource(R.drawable.button_function_pop_bg2);
    cashButton.setTextColor(getResources().getColor(R.color.white_bk2));
  }

  /**
   * Not blocked by payLocked, because lockPayButtons itself switches to IC-card pay through this
   * method.
   */
  public void btnICCardClick() {
    switchToIcCardPay(true);
    mockNfcRead();
  }

  /**
   * Only when DebugConfig.MockNfcRead is set: after 1000 ms it queries the configured card id and
   * re-highlights IC pay without resetting pay state.
   */
  private void mockNfcRead() {
    if (!DebugConfig.MockNfcRead) {
      return;
    }

    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        queryCardInfo(DebugConfig.MockNfcReadCardId, 0);
        switchToIcCardPay(false);
      }
    }, 1000);
  }

  /**
   * Passing false skips the resetPayState call, which is used once a card id has just arrived so
   * it is not cleared.
   */
  private void switchToIcCardPay(boolean waitingCardRead) {
    payType = "MC";
    getAppConfig().setICCardPay();
    saveAppConfig();
    updatePayButtonStyles(waitingCardRead);
    icCardButton.setBackgroundResource(R.drawable.button_function_pop_bg2);
    icCardButton.setTextColor(getResources().getColor(R.color.white_bk2));
  }

  /**
   * Uses the same "MC" payType as IC pay; startPay tells the two apart by the saved app config
   * mode, not by payType.
   */
  public void btnSaaSCardClick() {
    payType = "MC";
    getAppConfig().setSaaSCardPay();
    saveAppConfig();
    updatePayButtonStyles(true);
    saasButton.setBackgroundResource(R.drawable.button_function_pop_bg2);
    saasButton.setTextColor(getResources().getColor(R.color.white_bk2));
    mockSaaSWxScan();
  }

  private void mockSaaSWxScan() {
    if (!DebugConfig.MockYccySaaSWxCardScan) {
      return;
    }

    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        queryCardInfo(DebugConfig.MockYccySaaSWxCardId, 0);
      }
    }, 1000);
  }

  public void btnCitiaoCardClick() {
    payType = "SCD";
    getAppConfig().setCitiaoCardPay();
    saveAppConfig();
    updatePayButtonStyles(true);
    citiaoButton.setBackgroundResource(R.drawable.button_function_pop_bg2);
    citiaoButton.setTextColor(getResources().getColor(R.color.white_bk2));
    // Editor result 1039 is searched by card number in onActivityResult.
    PopEditorActivity.actionStartForResult(this, getString(R.string.inputPleaseCardNo), getString(R.string.msg_pleaseInputNumber)
        , StringUtils.emptyString(), StringUtils.emptyString(), null, "string", 1039);
  }

  public void btnMbLoginClick() {
    // When a member card is selected this reset is skipped by the override, and the branch below
    // clears the card instead.
    resetPayState();

    if (mbCardSelected) {
      clearMbCard();
    } else {
      if (DebugConfig.MockYccySaaSWxCardScan) {
        mockSaaSWxScan();
      } else {
        checkPermissionByXX(Manifest.permission.CAMERA, this, new Action() {
          @Override
          public void doAction() {
            // The scan result returns as a CaptureEvent whose d equals mbLoginRequestCode.
            CaptureActivity.actionStart(PayManualActivity.this, getString(R.string.scan_mb_card), mbLoginRequestCode);
          }
        });
      }
    }
  }

  /**
   * Each missing prerequisite starts an async load and returns; a loaded setting does not resume
   * the confirm, but a loaded food detail goes straight on to startPay.
   */
  public void clickConfirm() {
    if (clientSetting == null) {
      queryClientSetting(1);
      return;
    }

    if (keypadView.isEmpty()) {
      showLongOrShortToast(getString(R.string.pleaseinputamount));
      return;
    }

    if (StringUtils.isNullOrTrimEmpty(payType)) {
      showLongOrShortToast(getString(R.string.pleaseSelectTender));
      return;
    }

    if (food != null) {
      startPay();
    } else {
      queryFoodDetail();
    }
  }

  public void clickStatistical() {
    SaasMcActivity.actionStartForResult(this, "WaiterFwyzlAppStatisticalSkMode", getString(R.string.statistical_title), 0);
  }

  /**
   * Dialog 1033: OK runs submitCardPayOrder, cancel abandons the order list.
   */
  private void confirmCardUse() {
    showConfirm(getString(R.string.notice), String.format("%s%s，%s", getString(R.string.cardno), payContext.SaasOrIcCardId, getString(R.string.ifYouCantUseCardWillNotUse)),
        getString(com.sunmi.paylib.R.string.cancel), getString(com.sunmi.paylib.R.string.confirm), 1033);
  }

  private void searchCardByNo(String cardNoConverted) {
    showLoading();
    // Results arrive in searchCardInfoCallback.
    cardPresenter.searchCardInfo(getAppConfig().DogNo, retainState, cardNoConverted);
  }

  private void onCardSelected(int index) {
    // The cast is needed because cardChoices is a raw List.
    FwyzlSearchCardInfo card = (FwyzlSearchCardInfo) cardChoices.get(index);
    queryCardInfo(card.CardID, 0);
  }

  private void retryPayQuery() {
    // paying is set again because the earlier failure cleared it; the outcome comes back through
    // payQuerying and payTransFinished.
    paying = true;
    showLoading();
    payPresenter.retryQuery(2);
  }

  @Override
  public void onDestroy() {
    // Unregistered first so no CaptureEvent arrives while presenters are being released.
    org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    super.onDestroy();

    releaseSettingPresenter();
    releaseResources();
    releaseFoodDetailPresenter();
    releaseSubmitPresenter();

    if (keypadView != null) {
      keypadView.onDestroy();
    }

    if (payPresenter != null) {
      payPresenter.onDestroy();
    }

    if (cardPresenter != null) {
      cardPresenter.onDestroy();
    }

    if (soundPlayer != null) {
      soundPlayer.destroy();
    }
  }

  @Subscribe
  public void onEventMainThread(final CaptureEvent e) {
    // e.f is finished and then cleared before the scan is handled.
    if (e.f != null) {
      e.f.finish();
      e.f = null;
    }

    final String extInfo = StringUtils.emptyString();
    String authCode = e.c;

    // A blank e.c ends the attempt and abandons the order built by prepareOrder.
    if (StringUtils.isNullOrTrimEmpty(authCode)) {
      showLongOrShortToast(getString(R.string.barcode_scan_failed));
      application.getOrderManager().finishOrderList();
      return;
    }

    // WX and ALI scans pick a pay service from paywayChannel; without one, the toast names the
    // channel value, or a generic message when the channel never loaded.
    if (getAppConfig().isWxPay(e.d) || getAppConfig().isAliPay(e.d)) {
      payService = PayServiceFactory.GetPayServiceByOnlinePaywayChannel(paywayChannel
          , getAppConfig().isWxPay());
      if (payService != null) {
        startBarcodePay(authCode, extInfo);
      } else {
        if (paywayChannel == null) {
          showLongOrShortToast(String.format("%s", getString(R.string.unsupported_channel_)));
        } else {
          showLongOrShortToast(String.format("%s(%s)", getString(R.string.payway_not_supported), "" + paywayChannel.getValue()));
        }

        application.getOrderManager().finishOrderList();
      }
    } else if (getAppConfig().isSaaSCardPay(e.d)) {
      cardId = authCode;
      queryCardInfo(authCode, 0);
    } else if (e.d == mbLoginRequestCode) {
      cardId = authCode;
      queryCardInfo(authCode, e.d);
    } else {
      application.getOrderManager().finishOrderList();
    }
  }

  /**
   * payNo and the other trade number are generated by separate genTradeNo calls; the amount sent
   * is the raw keypad string from payContext, and progress arrives in payQuerying and
   * payTransFinished.
   */
  private void startBarcodePay(String barcode, String extInfo) {
    paying = true;
    showLoading();
    String payNo = PayUtil.genTradeNo();
    payPresenter.startBarcode(payService
        , this
        , retainState
        , barcode
        , false
        , application.getStoreInfo().getDogNo()
        , String.format("%s%s(%s)", getString(com.umeng.umzid.R.string.app_name), getString(R.string.msg_guazhang2_), application.getStoreInfo().getDogNo())
        , payContext.KeyboardInputNum
        , getString(R.string.msg_guazhang2_)
        , StringUtils.emptyString()
        , PayUtil.genTradeNo()
        , payNo
        , "0"
        , extInfo);
  }

  /**
   * After the card query starts, the IC button is highlighted without a reset and reading resumes
   * 1000 ms later.
   */
  @Override
  public void onReadCardIdSuccess(String cardIdHex) {
    queryCardInfo(cardIdHex, 0);

    runOnUiThread(() -> {
      onNfcReadDelayed();
    });
  }

  private void onNfcReadDelayed() {
    switchToIcCardPay(false);

    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        resumeCardRead();
      }
    }, 1000);
  }

  @Override
  public void onReadCardIdFailed() {
    // Pay state is reset first, which the override skips while a member card is selected, before
    // the base class handles the failed read.
    resetPayState();
    super.onReadCardIdFailed();
  }

  @Override
  public void payQuerying(int pCount) {
    // Shows the running query count, for example the message followed by "(3)".
    setLoadingMessage(String.format(Locale.CHINA, "%s(%d)", getString(R.string.msg_payquerying), pCount));
  }

  @Override
  public void payTransFinished(String message, boolean isSuccess, String tranFlowId, String revMoney, String orderNo) {
    paying = false;

    // Success opens message box 1035, whose OK submits the order with tranFlowId; failure asks via
    // 1025 whether to query again or abandon.
    if (isSuccess) {
      hideLoading(message);
      showMessageBox(String.format(Locale.CHINA, "%s %s%s %s", getString(R.string.pay_result_title), getString(R.string.amount_)
          , revMoney, getString(R.string.pay_finished)), false, false, 0, 1035, tranFlowId, getString(R.string.iknow));
    } else {
      hideLoadingImmediately();
      showConfirm(getString(R.string.ask_note), String.format("%s(%s)", message, getString(R.string.continue_ask)),
              getString(R.string.nextTime), getString(R.string.query), 1025);
    }
  }

  @Override
  public void searchCardInfoCallback(boolean success, String error, List<FwyzlSearchCardInfo> cardList) {
    hideLoading();

    if (!success) {
      showLongOrShortToast(error);
      return;
    }

    // A null or empty list is reported as no card found; one result is queried at once by
    // showCardChoices.
    if (cardList == null || cardList.isEmpty()) {
      showLongOrShortToast(getString(R.string.noCardInfoFound));
      return;
    }

    cardChoices = cardList;
    runOnUiThread(() -> {
      showCardChoices(cardList);
    });
  }

  @Override
  public void submitOrderPackCallback(boolean success, String reqIdOrTranFlowNo, OrderPay orderPay,
                                      SubmitOrderPackResult submitOrderPackResult) {
    // paying is cleared before the UI hop so back navigation works again as soon as the submit
    // returns.
    paying = false;
    hideLoadingImmediately();

    runOnUiThread(() -> {
      onSubmitOrderResult(success, reqIdOrTranFlowNo, orderPay, submitOrderPackResult);
    });
  }

  // While a member card is selected the pay state is kept.
  @Override
  protected void resetPayState() {
    // clearMbCard clears the flag before calling this, which is why completion paths call
    // clearMbCard before finishTrade.
    if (mbCardSelected) {
      return;
    }

    super.resetPayState();
  }

  /**
   * Charges the card and submits the order in one presenter call, tagged with cardRequestCode; a
   * retry through 1032 reuses the same payContext and its SubmitTranpayFlowNo.
   */
  private void submitCardPayOrder() {
    paying = true;
    showLoading();

    OrderPay orderPay = new OrderPay();
    orderPay.PayNo = payType;
    orderPay.PayAmt = payContext.KeyboardInputNum;
    orderPay.ChangeAmt = StringUtils.emptyString();
    orderPay.DiscAmt = StringUtils.emptyString();
    orderPay.PayCardNo = payContext.SaasOrIcCardId;
    orderPay.PayRemark = "FWYZLApp付款";
    orderPay.OutFlowNo = StringUtils.emptyString();

    cardPresenter.doCardSAndSubmitOrderPack(orderPay, getAppConfig().DogNo
        , retainState, payContext.SaasOrIcCardId, payContext.KeyboardInputNum
        , cardRequestCode, application.getOrderManager().genOrderListJsonStr(), payContext.SubmitTranpayFlowNo, application.getLoginUser().getAccount());
  }

  private void showCardInfo(FwyzlPosMbCard card) {
    // Shows member name, card number, balance and score, the latter two formatted to two decimals,
    // then marks the card selected.
    showCardDetails(String.format("%s，%s%s\n%s%s，%s%s", card.MbName, getString(R.string.cardno)
        , card.CardID, getString(R.string.yue), NumberUtils.formatNum(card.CardCurrAmt, 2, false)
        , getString(R.string.score), NumberUtils.formatNum(card.CardCurrScore, 2, false)));
    setMbCard(card);
  }

  private void completeMbCardPay(FwyzlPosMbCard mbcard, PayManualContext payContext) {
    paying = false;
    // Clearing the card first lets finishTrade's resetPayState take effect; the receipt is built
    // from the returned card, with AddScore2 as the points line.
    clearMbCard();
    final String receiptText = buildReceiptText(mbcard.CardID, payContext.KeyboardInputNum
        , mbcard.AddScore2, mbcard.CardCurrAmt, mbcard.CardCurrScore);

    finishTrade();

    printReceipt(receiptText);
  }

  /**
   * Builds receipt lines separated by CRLF: optional card number, amount, optional points, a
   * separator, optional balance and score with a second separator, then the timestamp and three
   * blank lines.
   */
  private String buildReceiptText(String cardNo, String payMoney, double cardRev, Double cardMoneyLeft, Double scoreLeft) {
    StringBuilder sb = new StringBuilder();
    sb.append("\r\n");

    if (!StringUtils.isNullOrTrimEmpty(cardNo)) {
      sb.append(getString(R.string.vc_dz_KH));
      sb.append(cardNo);
      sb.append("\r\n");
    }

    sb.append(getString(R.string.vc_dz_JE));
    sb.append(NumberUtils.formatNum(payMoney, 2, false));
    sb.append("\r\n");

    // Zero or negative points leave the points line out.
    if (cardRev > 0) {
      sb.append(getString(R.string.vc_dz_DM2));
      sb.append(NumberUtils.formatNum(cardRev, 2, false));
      sb.append("\r\n");
    }

    sb.append("-------------------------------");
    sb.append("\r\n");

    final boolean hasCardMoneyLeft = cardMoneyLeft != null;
    final boolean hasScoreLeft = scoreLeft != null;

    if (hasCardMoneyLeft) {
      sb.append(getString(R.string.vc_dz_YUE));
      sb.append(NumberUtils.formatNum(cardMoneyLeft.doubleValue(), 2, false));
      sb.append("\r\n");
    }

    if (hasScoreLeft) {
      sb.append(getString(R.string.vc_dz_JIFEN));
      sb.append(NumberUtils.formatNum(scoreLeft.doubleValue(), 2, false));
      sb.append("\r\n");
    }

    // The second separator is printed only when a balance or score line was printed; with neither,
    // the timestamp follows the first separator directly.
    if (hasCardMoneyLeft || hasScoreLeft) {
      sb.append("-------------------------------");
      sb.append("\r\n");
    }

    sb.append(getString(R.string.vc_dz_timestamp));
    sb.append(dateFormat.format(new Date()));
    sb.append("\r\n");
    sb.append("\r\n");
    sb.append("\r\n");
    sb.append("\r\n");

    return sb.toString();
  }

  /**
   * requestCode is 0 for normal lookups and mbLoginRequestCode for the login scan; results arrive
   * in getCardInfoSuccess or getCardInfoFailed.
   */
  private void queryCardInfo(String cardID, int requestCode) {
    showLoading();
    cardPresenter.getCardInfo(getAppConfig().DogNo, retainState, cardID, requestCode);
  }

  private void queryFoodDetail() {
    FoodPresenter presenter = foodDetailPresenter;
    if (presenter == null) {
      return;
    }

    // Looks up the food number saved in the app config; the result arrives in
    // getFoodDetailCallback.
    presenter.getFoodDetail(retainState, getAppConfig().DogNo, getAppConfig().PayManualFoodNo, null);
  }

  private void queryClientSetting(int pReqId) {
    showLoading();
    settingPresenter.getClientSetting(retainState, getAppConfig().DogNo, pReqId);
  }

  /**
   * Once the flag is set, resetPayState does nothing until clearMbCard runs.
   */
  private void setMbCard(FwyzlPosMbCard mbCard) {
    setCardStatus(true, R.string.key_card_valid_cancel);
    this.mbCard = mbCard;
    this.mbCardSelected = true;
  }

  private void lockPayButtons() {
    // This runs while payLocked is still false, so the WX, ALI and cash styles are reset before
    // being greyed below.
    btnICCardClick();
    payLocked = true;
    wxButton.setEnabled(false);
    aliButton.setEnabled(false);
    cashButton.setEnabled(false);
    wxButton.setTextColor(getResources().getColor(R.color.gray2));
    aliButton.setTextColor(getResources().getColor(R.color.gray2));
    cashButton.setTextColor(getResources().getColor(R.color.gray2));
  }

  /**
   * Re-enables the buttons but restores no highlight; payType keeps the "MC" value set while
   * locked.
   */
  private void unlockPayButtons() {
    wxButton.setEnabled(true);
    aliButton.setEnabled(true);
    cashButton.setEnabled(true);
    wxButton.setTextColor(getResources().getColor(R.color.black));
    aliButton.setTextColor(getResources().getColor(R.color.black));
    cashButton.setTextColor(getResources().getColor(R.color.black));
    payLocked = false;
  }

  private void clearMbCard() {
    setCardStatus(false, R.string.key_card_valid);
    mbCard = null;
    cardId = null;
    // The flag is cleared before resetPayState so the override lets the base reset run.
    mbCardSelected = false;
    resetPayState();
  }

  private void initSettingPresenter() {
    if (settingPresenter == null) {
      settingPresenter = new ClientSettingPresenter(this, this);
    }
  }

  private void releaseSettingPresenter() {
    if (settingPresenter != null) {
      settingPresenter.onDestroy();
    }
  }

  /**
   * Restores the saved tender; the first matching mode wins, and if none matches payType stays
   * empty and clickConfirm asks for a tender.
   */
  private void refreshPayTypeButtons() {
    if (getAppConfig().isWxPay()) {
      wxButton.setBackgroundResource(R.drawable.button_function_pop_bg2);
      wxButton.setTextColor(getResources().getColor(R.color.white_bk2));
      payType = "WX";
    } else if (getAppConfig().isAliPay()) {
      aliButton.setBackgroundResource(R.drawable.button_function_pop_bg2);
      aliButton.setTextColor(getResources().getColor(R.color.white_bk2));
      payType = "ALI";
    } else if (getAppConfig().isCashPay()) {
      cashButton.setBackgroundResource(R.drawable.button_function_pop_bg2);
      cashButton.setTextColor(getResources().getColor(R.color.white_bk2));
      payType = "SCA";
    } else if (getAppConfig().isICCardPay()) {
      icCardButton.setBackgroundResource(R.drawable.button_function_pop_bg2);
      icCardButton.setTextColor(getResources().getColor(R.color.white_bk2));
      payType = "MC";
    } else if (getAppConfig().isSaaSCardPay()) {
      saasButton.setBackgroundResource(R.drawable.button_function_pop_bg2);
      saasButton.setTextColor(getResources().getColor(R.color.white_bk2));
      payType = "MC";
    } else if (getAppConfig().isCitiaoCardPay()) {
      citiaoButton.setBackgroundResource(R.drawable.button_function_pop_bg2);
      citiaoButton.setTextColor(getResources().getColor(R.color.white_bk2));
      payType = "SCD";
    }
  }

  private void showCardChoices(List<FwyzlSearchCardInfo> cardList) {
    // With a single match, cardId is assigned inline and the card is queried without showing list
    // 1040.
    if (cardList.size() == 1) {
      queryCardInfo(cardId = cardList.get(0).CardID, 0);
      return;
    }

    PopMbCardListActivity.actionStartForResult(this, getString(R.string.pleaseChooseCard), cardList, true, 1040);
  }

  private void initSubmitPresenter() {
    if (submitPresenter == null) {
      submitPresenter = new SubmitPresenterImpl(this, this, getAppConfig(), application.getOrderManager());
    }
  }

  protected void releaseFoodDetailPresenter() {
    if (foodDetailPresenter != null) {
      foodDetailPresenter.onDestroy();
    }
  }

  private void releaseSubmitPresenter() {
    if (submitPresenter != null) {
      submitPresenter.onDestroy();
    }
  }

  /**
   * Callers pass (false, null, 1) for cash, (false, tranFlowId, 4) after an online payment, (true,
   * OutFlowNo, 2) for automatic retries and (true, ext info, 5) for a user retry; a null outFlowNo
   * becomes an empty string.
   */
  private void submitOrderPack(boolean isPayQuerying, String outFlowNo, int bizCode) {
    outFlowNo = StringUtils.notNullString(outFlowNo);

    String activityPayment = StringUtils.emptyString();
    String maybeMbCardId = StringUtils.emptyString();
    String payMoney = payContext.KeyboardInputNum;

    // Without a member card in the snapshot, both card fields stay empty.
    if (payContext.MbCard != null) {
      activityPayment = StringUtils.notNullString(payContext.MbCard.CardID);
      maybeMbCardId = StringUtils.notNullString(payContext.MbCard.MbNo);
    }

    final String MbCardId = activityPayment;
    OrderPay orderPay = new OrderPay();
    orderPay.PayNo = payType;
    orderPay.PayAmt = payMoney;
    orderPay.ChangeAmt = StringUtils.emptyString();
    orderPay.DiscAmt = StringUtils.emptyString();
    orderPay.PayCardNo = MbCardId;
    orderPay.PayRemark = "FWYZLApp付款";
    orderPay.OutFlowNo = outFlowNo;

    paying = true;
    if (isPayQuerying) {
      showLoading();
    } else {
      showLoading();
    }

    // The result arrives in submitOrderPackCallback, which feeds the retry logic in
    // onSubmitOrderResult.
    submitPresenter.submitOrderPack(
            orderPay
            , getAppConfig().DogNo
            , application.getLoginUser().getAccount()
            , MbCardId
            , maybeMbCardId
            , orderPay.PayAmt
            , application.getOrderManager().genOrderListJsonStr()
            , payContext.SubmitTranpayFlowNo
            , paywayChannel
            , getAppConfig().isWxPay()
    );
  }

  private void onFoodButtonClick(View foodNameBtn) {
    // Code 1037 clears the current food, so the next confirm reloads it.
    openFoodEditor(1037);
  }

  private void onFoodNoChosen(String foodNo, boolean isCheckMode) {
    // The label falls back to the prompt for a blank number; the number is saved even when blank.
    if (StringUtils.isNullOrTrimEmpty(foodNo)) {
      foodNameText.setText(R.string.set_food_no);
    } else {
      foodNameText.setText(R.string.set_food_no);
      foodNameText.setText(String.format(getString(R.string.set_food_to_), foodNo));
    }

    getAppConfig().PayManualFoodNo = foodNo;
    saveAppConfig();

    // Check mode reruns clickConfirm; food is still null after the failed lookup, so the detail is
    // queried again with the new number.
    if (isCheckMode) {
      clickConfirm();
    }
  }

  /**
   * prepareOrder runs before any branch, so the one-item order exists even when a branch then
   * abandons it with finishOrderList. Branches follow the saved app config mode, not payType.
   */
  private void startPay() {
    prepareOrder();

    if (getAppConfig().isWxPay() || getAppConfig().isAliPay()) {
      // With DebugConfig.MockBarcodeScan, a decode event is pushed directly and the camera is
      // skipped.
      if (DebugConfig.MockBarcodeScan) {
        CaptureActivity.mockPushHandleDecodeEvent(this, DebugConfig.MockBarcodeDynamicId, getAppConfig().PayManualUsedPayway, null);
      } else {
        checkPermissionByXX(Manifest.permission.CAMERA, new Action() {
          @Override
          public void doAction() {
            String doAction = StringUtils.emptyString();
            if (getAppConfig().isWxPay()) {
              doAction = String.format("%s %s %s", getString(R.string.wxPay), getString(R.string.amount_)
                  , payContext.KeyboardInputNum);
            } else if (getAppConfig().isAliPay()) {
              doAction = String.format("%s %s %s", getString(R.string.zfbPay), getString(R.string.amount_)
                  , payContext.KeyboardInputNum);
            }
            CaptureActivity.actionStart(PayManualActivity.this, doAction, getAppConfig().PayManualUsedPayway);
          }
        }, new ActionWith2() {
          @Override
          public void doAction(Object deniedPermissions, Object permanentlyDenied) {
            // Denying the camera permission abandons the prepared order.
            List<String> deniedList = (List<String>) deniedPermissions;
            Boolean requestClose = (Boolean) permanentlyDenied;
            application.getOrderManager().finishOrderList();
          }
        });
      }
    } else if (getAppConfig().isSaaSCardPay()) {
      if (DebugConfig.MockYccySaaSWxCardScan) {
        // SaaS pay without a card id scans first; the scan result queries the card, and the sale
        // needs another confirm.
        if (StringUtils.isNullOrTrimEmpty(cardId)) {
          CaptureActivity.
              mockPushHandleDecodeEvent(this, DebugConfig.MockYccySaaSWxCardId, getAppConfig().PayManualUsedPayway, null);
          return;
        }
      } else {
        if (StringUtils.isNullOrTrimEmpty(cardId)) {
          checkPermissionByXX(Manifest.permission.CAMERA, new Action() {
            @Override
            public void doAction() {
              String title = String.format("%s %s %s", getString(R.string.saasPay), getString(R.string.amount_)
                  , payContext.KeyboardInputNum);
              CaptureActivity.actionStart(PayManualActivity.this, title, getAppConfig().PayManualUsedPayway);
            }
          }, new ActionWith2() {
            @Override
            public void doAction(Object deniedPermissions, Object permanentlyDenied) {
              List<String> deniedList = (List<String>) deniedPermissions;
              Boolean requestClose = (Boolean) permanentlyDenied;
              application.getOrderManager().finishOrderList();
            }
          });
          return;
        }
      }

      confirmCardUse();
    } else if (getAppConfig().isICCardPay()) {
      // IC and citiao pay cannot scan here, so a missing card id abandons the order.
      if (StringUtils.isNullOrTrimEmpty(cardId)) {
        showLongOrShortToast(getString(R.string.card_not_detected));
        application.getOrderManager().finishOrderList();
        return;
      }

      confirmCardUse();
    } else if (getAppConfig().isCitiaoCardPay()) {
      if (StringUtils.isNullOrTrimEmpty(cardId)) {
        showLongOrShortToast(getString(R.string.citiao_card_not_input));
        application.getOrderManager().finishOrderList();
        return;
      }

      confirmCardUse();
    } else if (getAppConfig().isCashPay()) {
      if (!cashPaySupported) {
        showLongOrShortToast(getString(R.string.payway_not_supported));
        application.getOrderManager().finishOrderList();
        return;
      } else {
        // Cash needs no confirmation and is submitted at once, with no out flow number.
        submitOrderPack(false, null, 1);
      }
    } else {
      showLongOrShortToast(getString(R.string.payway_not_supported));
      application.getOrderManager().finishOrderList();
    }
  }

  private void onClientSettingResult(boolean success, String errMessage, MenuClientSetting loadedSetting) {
    hideLoading();

    if (!success) {
      // On failure the setting stays null, so the next confirm queries it again.
      hideLoading(String.format(Locale.CHINA, "%s(%s)", getString(R.string.cannotGetClientSetting), errMessage));
      return;
    }

    clientSetting = loadedSetting;
    applyClientSetting(loadedSetting);
  }

  private void applyClientSetting(MenuClientSetting clientSetting) {
    // Only turns cash on; a later setting without cash support leaves it enabled.
    if (clientSetting.IsSupportFwzlCashPay) {
      cashPaySupported = true;
    }

    try {
      // Maps the setting's integer to an enum by ordinal, so 2 selects values()[2]; an
      // out-of-range index throws and is ignored, leaving the previous channel.
      paywayChannel = OnlinePaywayChannel.values()[clientSetting.getPaywayChannel()];
    } catch (Exception e) {
    }

    // NFC reading starts when the card is treated as a magnetic card or the debug flag forces it;
    // without NFC, dialog 1036 offers to open NFC settings.
    if (DebugConfig.MockForceTestNFCIgnoreSvrConfig || clientSetting.IcCardAsMagCard) {
      if (isNfcAvailable()) {
        startNfcRead();
      } else {
        showConfirm(getString(R.string.robot_prompt), getString(R.string.msg_noticeheiban),
                getString(com.sunmi.paylib.R.string.cancel), getString(com.sunmi.paylib.R.string.ok), 1036);
      }
    }
  }

  private void onFoodDetailResult(boolean success, FoodInfo foodDetail, String errMsg) {
    if (success && foodDetail != null) {
      showFood(foodDetail);
      // A successful load continues straight into payment, completing the clickConfirm that
      // triggered it.
      startPay();
    } else {
      showLongOrShortToast(errMsg);
      // After 2000 ms the editor opens in check mode 1038, so a corrected number retries the
      // lookup and the sale.
      doActionDelay(new Action() {
        @Override
        public void doAction() {
          openFoodEditor(1038);
        }
      }, 2000);
    }
  }

  private void showFood(FoodInfo food) {
    foodNameText.setVisibility(View.VISIBLE);
    this.food = food;
    foodNameText.setText(String.format(getString(R.string.current_food_), food.FoodName, food.FoodNo));
  }

  private void onCardPaySuccess(int requestCode, FwyzlPosMbCard mbcard) {
    // Only card-pay results are handled; the returned card replaces mbCard so the toast and
    // receipt show the balance after payment.
    if (requestCode == cardRequestCode) {
      paying = false;
      this.mbCard = mbcard;
      payContext.MbCard = mbCard;

      showLongOrShortToast(String.format("%s，%s%s", getString(R.string.cardActivationSuccess)
          , getString(R.string.card_balance), NumberUtils.formatNum(mbCard.CardCurrAmt, 2, false)));
      completeMbCardPay(mbcard, payContext);
    }

  }

  /**
   * Removes the highlight from every tender button, except WX, ALI and cash while they are greyed
   * out by payLocked.
   */
  private void updatePayButtonStyles(boolean resetPayState) {
    if (!payLocked) {
      wxButton.setBackgroundResource(R.drawable.button_function_pop_bg);
      wxButton.setTextColor(getResources().getColor(R.color.black));

      aliButton.setBackgroundResource(R.drawable.button_function_pop_bg);
      aliButton.setTextColor(getResources().getColor(R.color.black));

      cashButton.setBackgroundResource(R.drawable.button_function_pop_bg);
      cashButton.setTextColor(getResources().getColor(R.color.black));
    }

    icCardButton.setBackgroundResource(R.drawable.button_function_pop_bg);
    icCardButton.setTextColor(getResources().getColor(R.color.black));

    saasButton.setBackgroundResource(R.drawable.button_function_pop_bg);
    saasButton.setTextColor(getResources().getColor(R.color.black));

    citiaoButton.setBackgroundResource(R.drawable.button_function_pop_bg);
    citiaoButton.setTextColor(getResources().getColor(R.color.black));

    if (resetPayState) {
      resetPayState();
    }
  }

  private void onSubmitOrderResult(boolean success, String reqIdOrTranFlowNo, OrderPay orderPay
      , SubmitOrderPackResult submitOrderPackResult) {
    if (!success) {
      --retriesLeft;
      // The counter resets before the dialog, so choosing retry there starts a fresh round of
      // automatic resubmits.
      if (retriesLeft <= 0) {
        retriesLeft = maxRetryCount;
        showConfirm(getString(R.string.application_submit_failed)
            , String.format("%s(%s)", getString(R.string.orderCannotBeSubmitContactToSever), reqIdOrTranFlowNo)
            , getString(com.sunmi.paylib.R.string.cancel), getString(com.sunmi.paylib.R.string.retry), orderPay.OutFlowNo, 1031);
      } else {
        // Automatic resubmits keep the same OutFlowNo.
        submitOrderPack(true, orderPay.OutFlowNo, 2);
      }

      return;
    }

    retriesLeft = maxRetryCount;
    String receiptText;
    showLongOrShortToast(String.format("%s", StringUtils.notNullString(reqIdOrTranFlowNo, getString(R.string.pay_success))));

    clearMbCard();
    // The receipt uses the card captured in payContext by prepareOrder, which clearMbCard does not
    // touch; card number, balance and score are printed only when a card was used.
    FwyzlPosMbCard mbcard = payContext.MbCard;
    String cardNo = mbcard == null ? null : orderPay.PayCardNo;
    String payMoney = orderPay.PayAmt;
    double cardRev = submitOrderPackResult.AddScore;
    Double cardMoneyLeft = mbcard == null ? null : Double.valueOf(mbcard.CardCurrAmt);
    Double scoreLeft = mbcard == null ? null : Double.valueOf(mbcard.CardCurrScore);
    receiptText = buildReceiptText(cardNo, payMoney, cardRev, cardMoneyLeft, scoreLeft);

    finishTrade();
    // Dropped so a later callback cannot reuse this sale's snapshot; the next startPay builds a
    // new one.
    payContext = null;
    printReceipt(receiptText);
  }

  private void openFoodEditor(int retCode) {
    String foodNo = getAppConfig().PayManualFoodNo;

    // Only code 1037 forgets the loaded food; 1038 keeps it.
    if (retCode == 1037) {
      food = null;
      foodNameText.setText(StringUtils.emptyString());
    }

    PopEditorActivity.actionStartForResult(this, getString(R.string.food_no), foodNo, foodNo, null
        , "string", retCode);
  }

  /**
   * Snapshots the amount, card and a new flow number, then replaces the order list with one line:
   * the configured food, quantity 1, priced at the keypad's raw string. For example, a keypad
   * entry of 25 yields one line of that food priced 25, for one customer.
   */
  private void prepareOrder() {
    payContext = new PayManualContext();
    payContext.MbCard = mbCard;
    payContext.KeyboardInputNum = keypadView.getRealTotalRaw();
    payContext.RealTotalVal = keypadView.getRealTotalVal();
    payContext.SaasOrIcCardId = cardId;
    payContext.SubmitTranpayFlowNo = PayUtil.genTradeNo("dl");

    application.getOrderManager().clearOrderList();
    application.getOrderManager().setCusCount(1);
    // The shared food also gets the numeric total before cloning; the clone's price is then
    // replaced with the raw string.
    this.food.SalePrice1 = "" + payContext.RealTotalVal;
    application.getOrderManager().cloneAndSetPreOrderFood(this.food);
    application.getOrderManager().getPreOrderFood().SalePrice1 = payContext.KeyboardInputNum;
    application.getOrderManager().getPreOrderFood().SaleQty = 1;
    application.getOrderManager().addPreOrderToOrderList();
  }

  private void finishTrade() {
    // Resets pay state, abandons the order list, clears the keypad, shows the total of the now
    // cleared keypad and plays the success sound.
    resetPayState();
    application.getOrderManager().finishOrderList();
    clearKeyboard();
    showTotal(keypadView.getRealTotalRaw());
    soundPlayer.playTradeSuccessSound();
  }

  private void printReceipt(String receiptText) {
    // Prints only with a local printer: one copy with the configured number of trailing blank
    // lines.
    if (getAppConfig().useLocalPrinter()) {
      int extraPrintBill = getAppConfig().getPrtBillCount();
      printReceipt(this, receiptText, 1, getAppConfig().PrtTailBlankLines);
    }
  }

  private void exitToLogin() {
    application.exitAppDelayToLogin();
  }

  private void afterCreate() {

  }
}
