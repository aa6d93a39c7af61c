// Stand-in for the Sunmi pay hardware service's card reader: no card is in the field unless presentCard puts one there.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidl.DeviceProvide;
import com.sunmi.pay.hardware.aidlv2.AidlErrorCodeV2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SimulatedReadCardOpt extends ReadCardOptV2.Stub {
    private static String cardUuid;
    private static byte[] cardKey;
    private static final Map<Integer, byte[]> cardBlocks = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingCheck;
    private int authedSector = -1;

    /** A Mifare card with the given UID, sector key and 16-byte blocks (by block number). */
    public static synchronized void presentCard(String uuid, byte[] key, Map<Integer, byte[]> blocks) {
        cardUuid = uuid;
        cardKey = key.clone();
        cardBlocks.clear();
        cardBlocks.putAll(blocks);
    }

    public static synchronized void removeCard() {
        cardUuid = null;
        cardKey = null;
        cardBlocks.clear();
    }

    /** The binder the pay hardware service hands out on bind. */
    public static IBinder service() {
        final SimulatedReadCardOpt reader = new SimulatedReadCardOpt();
        return new DeviceProvide.Stub() {
            @Override
            public ReadCardOptV2 getReadCardOptV2() {
                return reader;
            }
        };
    }

    @Override
    public void checkCard(int cardType, final CheckCardCallbackV2 callback, int timeout) {
        cancelCheckCard();
        // Only the MIFARE bit is detected; magnetic, IC and other card types only ever time out
        // here.
        final boolean mifare = (cardType & AidlConstants.CardType.MIFARE.getValue()) != 0;
        final long deadline = SystemClock.uptimeMillis() + timeout * 1000L;
        pendingCheck = new Runnable() {
            @Override
            public void run() {
                String uuid;
                synchronized (SimulatedReadCardOpt.class) {
                    uuid = cardUuid;
                }
                try {
                    if (mifare && uuid != null) {
                        pendingCheck = null;
                        callback.findRFCard(uuid);
                    } else if (SystemClock.uptimeMillis() >= deadline) {
                        pendingCheck = null;
                        callback.onError(AidlErrorCodeV2.CHECK_CARD_TIMEOUT.getCode(), AidlErrorCodeV2.CHECK_CARD_TIMEOUT.getMsg());
                    } else {
                        handler.postDelayed(this, 100);
                    }
                } catch (RemoteException ignored) {
                }
            }
        };
        handler.post(pendingCheck);
    }

    @Override
    public void cancelCheckCard() {
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
    }

    @Override
    public int cardOff(int cardType) {
        authedSector = -1;
        return 0;
    }

    /**
     * keyType is ignored and one key opens every sector, whereas a Mifare Classic sector holds
     * separate A and B keys.
     */
    @Override
    public synchronized int mifareAuth(int keyType, int block, byte[] key) {
        synchronized (SimulatedReadCardOpt.class) {
            if (cardUuid == null) {
                return AidlErrorCodeV2.NO_CARD.getCode();
            }
            if (!Arrays.equals(cardKey, key)) {
                authedSector = -1;
                return AidlErrorCodeV2.AUTH_FAILED.getCode();
            }
        }
        // Block 9 gives sector 2; four blocks per sector fits Mifare Classic 1K, while a 4K card's
        // sectors from 32 up have 16 blocks each.
        authedSector = block / 4;
        return 0;
    }

    @Override
    public synchronized int mifareReadBlock(int block, byte[] outData) {
        synchronized (SimulatedReadCardOpt.class) {
            if (cardUuid == null) {
                return AidlErrorCodeV2.NO_CARD.getCode();
            }
            if (block / 4 != authedSector) {
                return AidlErrorCodeV2.NOT_AUTHENTICATED.getCode();
            }
            byte[] data = cardBlocks.containsKey(block) ? cardBlocks.get(block) : new byte[16];
            System.arraycopy(data, 0, outData, 0, 16);
            return 16;
        }
    }
}
