/*
 * Reads a card number from a Mifare Classic tag that arrives as an NFC intent and reports it to an
 * NfcListener through showTip plus onReadCardIdSuccess or onReadCardIdFailed. initNfc must succeed
 * first, because it sets nfcInitialized, and both foreground dispatch and onNewIntent depend on
 * that flag. onResume and onPause switch foreground dispatch on and off with the activity. The
 * ByteStringUtils helper holds the adapter, the pending intent, the filters and the tech lists
 * used for dispatch, and it also converts the block bytes.
 */
package app.cardreader;

import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;

import java.io.IOException;
import java.math.BigInteger;

import telvebex.model.system.ActionWith;

import app.nfc.NfcListener;
import app.nfc.NfcView;
import app.security.KeyHolder;
import app.util2.ByteStringUtils;
import app.util2.StringUtils;

/**
 * 类功能描述：通过 NFC 读取 Mifare Classic 卡片中的卡号。
 *
 */
public class NfcReader implements NfcView {
    /**
     * Reset to empty before each read; a non-blank value after the read is what makes the read
     * count as successful.
     */
    private String readResult;
    private ByteStringUtils nfcHelper;
    /**
     * Set only from nfcHelper.nfcInit inside initNfc; while false, dispatch is never enabled and
     * every incoming intent is reported as a failure.
     */
    private boolean nfcInitialized;
    private final BaseActivity activity;
    private final NfcListener listener;
    private final Context context;

    public NfcReader(Context context, NfcListener listener, BaseActivity activity) {
        this.listener = listener;
        this.activity = activity;
        this.context = context;
        nfcHelper = new ByteStringUtils(activity);
        readResult = StringUtils.emptyString();
    }

    private String getStringRes(int res) {
        return context.getString(res);
    }

    /**
     * Runs only after initialization, with an adapter and the activity in the foreground; any
     * exception is swallowed, which leaves dispatch off without a tip.
     */
    private void enableForegroundDispatch() {
        if (!nfcInitialized) {
            return;
        }
        if (nfcHelper.nfcAdapter == null) {
            return;
        }
        try {
            if (activity.isActivityForeground()) {
                nfcHelper.nfcAdapter.enableForegroundDispatch(this.activity,
                        nfcHelper.pendingIntent, nfcHelper.intentFilters, nfcHelper.techLists);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Uses the same guards as enabling, but without a catch, so an exception from the adapter
     * propagates to onPause.
     */
    private void disableForegroundDispatch() {
        if (!nfcInitialized || nfcHelper.nfcAdapter == null) {
            return;
        }
        nfcHelper.nfcAdapter.disableForegroundDispatch(this.activity);
    }

    @Override
    public boolean deviceSupportNfc() {
        return nfcHelper.nfcAdapter != null;
    }

    @Override
    public void openSytemNFCSetting(int requestCode) {
        nfcHelper.openSetting(activity, requestCode);
    }

    @Override
    public boolean nfcEnable() {
        if (nfcHelper.nfcAdapter != null) {
            return nfcHelper.nfcAdapter.isEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Each early exit shows the read-error tip with its own code and reports failure before any
     * connection is made to the tag.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (!nfcInitialized) {
            listener.showTip(String.format("%s(%s)", getStringRes(R.string.Exception_read_tag), "1"));
            listener.onReadCardIdFailed();
            return;
        }
        Tag tag = nfcHelper.getTechListOnNewIntent(intent);
        if (tag == null) {
            // 未获取到 Tag
            String tip = String.format("%s(%s)", getStringRes(R.string.Exception_read_tag), "10");
            listener.showTip(tip);
            listener.onReadCardIdFailed();
            return;
        }
        // 获取mifare卡操作类
        MifareClassic mfc = MifareClassic.get(tag);
        if (mfc == null) {
            String tip = String.format("%s(%s)", getStringRes(R.string.Exception_read_tag), "11");
            listener.showTip(tip);
            listener.onReadCardIdFailed();
            return;
        }
        readResult = StringUtils.emptyString();
        try {
            mfc.connect();
            // 获得Tag的扇区数量
            int sectorCount = mfc.getSectorCount();
            // 只认证并读取扇区1
            for (int k = 0; k < sectorCount; k++) {
                boolean auth = false;
                boolean shouldTryToReadBlocks = false;
                if (k == 1) { //要读取的扇区
                    auth = mfc.authenticateSectorWithKeyA(k, KeyHolder.keyBytes);// 使用 KeyA 认证
                    if (auth) {
                        shouldTryToReadBlocks = true;
                    } else {
                        listener.showTip(String.format("%s(%s)", getStringRes(R.string.Exception_authenticate_failed), k + ""));
                        listener.onReadCardIdFailed();
                    }
                }
                if (shouldTryToReadBlocks) {
                    // 读取扇区中的块
                    int blockCount = mfc.getBlockCountInSector(k);
                    int firstBlock = mfc.sectorToBlock(k);
                    for (int n = 0; n < blockCount; n++) {
                        // Absolute block number: on Mifare Classic, sectorToBlock(1) is 4 and the
                        // sector has 4 blocks, so addr runs 4 to 7 and only block 4 is read.
                        int addr = firstBlock + n;
                        if (addr == 4) {// 块号4里面存的卡id
                            byte[] data = mfc.readBlock(addr); //读取块数据
                            String bcdStr = ByteStringUtils.byte2HexString(data);
                            String bcdStrRemoveZero = ByteStringUtils.byte2HexStringRemoveZero(data);
                            ByteStringUtils.hex2Dec(bcdStr);
                            ByteStringUtils.hex2Dec(bcdStrRemoveZero);
                            // Only data that is not a value block yields a card id, taken from the
                            // hex string with zeros removed; the value-block branch leaves
                            // readResult empty.
                            if (!ByteStringUtils.isValueBlock(bcdStr)) {
                                readResult = ByteStringUtils.toStringHex2(bcdStrRemoveZero);// 去掉0，得到cardid
                            } else {
                                try {
                                    Float.intBitsToFloat(new BigInteger(bcdStr, 16).intValue());
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            listener.showTip(String.format("%s(%s)", getStringRes(R.string.Exception_read_tag), e.getMessage()));
            listener.onReadCardIdFailed();
        } finally {
            // close runs after success or failure; a close error is reported only when nothing was
            // read, so a successful read is not turned into a failure.
            try {
                mfc.close();
            } catch (IOException e) {
                if (StringUtils.isNullOrTrimEmpty(readResult)) {
                    listener.showTip(String.format("%s(%s)", getStringRes(R.string.Exception_read_tag), e.getMessage()));
                    listener.onReadCardIdFailed();
                }
            }
        }
        // Final decision for any run that got past the early checks: a blank result means failure,
        // which includes sector-1 authentication failing or block 4 being a value block.
        if (StringUtils.isNullOrTrimEmpty(readResult)) {
            listener.showTip(getStringRes(R.string.Exception_cannot_parse_nfc_message));
            listener.onReadCardIdFailed();
        } else {
            listener.showTip(String.format("%s( %s )", getStringRes(R.string.message_nfc_read_succeed), readResult));
            listener.onReadCardIdSuccess(readResult);
        }
    }

    /**
     * 初始化 NFC 并尝试开启前台分发
     *
     * @return true：初始化成功；false：初始化失败
     */
    @Override
    public boolean initNfc() {
        // Order matters: support and enabled checks, then a single initialization, then dispatch,
        // because enableForegroundDispatch returns immediately until nfcInitialized is true.
        if (!deviceSupportNfc()) {
            listener.showTip(getStringRes(R.string.tip_device_not_support_nfc));
            return false;
        }
        if (!nfcEnable()) {
            listener.showTip(getStringRes(R.string.Exception_device_nfc_disabled));
            return false;
        }
        // nfcInit runs only while not yet initialized, so a failed attempt is retried on the next
        // call and a successful one is never repeated.
        if (!nfcInitialized) {
            nfcInitialized = nfcHelper.nfcInit(activity, new ActionWith<String>() {
                @Override
                public void doAction(String resultCode) {
                    String tip = String.format("%s(%s)", getStringRes(R.string.prompt_clean_nfc_required), resultCode);
                    listener.showTip(tip);
                }
            });
        }

        enableForegroundDispatch();

        return nfcInitialized;
    }

    /**
     * Enables dispatch without initializing, so it has no effect before a successful initNfc.
     */
    @Override
    public void trySetNfcAdapterEnableForegroundDispatch() {
        if (!deviceSupportNfc()) {
            return;
        }
        if (!nfcEnable()) {
            return;
        }
        enableForegroundDispatch();
    }

    @Override
    public void connectSMPService() {

    }

    @Override
    public void retryRead() {

    }

    @Override
    public void onPause() {
        disableForegroundDispatch();
    }

    @Override
    public void onResume() {
        enableForegroundDispatch();
    }
}
