/*
 * Implements every CheckCardCallbackV2 binder callback with an empty body, so card-detection
 * events for magnetic, IC and RF cards, and errors, are accepted and ignored. A subclass can
 * override only the events it needs and inherit no-ops for the rest.
 */
package app.cardreader;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

/**
 * 类功能描述：卡片侦测回调方法体（此处仅做定义使用，不做具体实现）
 *
 */
public class CardCheckCallback extends CheckCardCallbackV2.Stub {
    @Override
    public void findMagCard(Bundle info) throws RemoteException {

    }

    @Override
    public void findICCard(String atr) throws RemoteException {

    }

    @Override
    public void findRFCard(String uuid) throws RemoteException {

    }

    @Override
    public void findICCardEx(Bundle info) throws RemoteException {

    }

    @Override
    public void findRFCardEx(Bundle info) throws RemoteException {

    }

    @Override
    public void onError(int code, String message) throws RemoteException {

    }

    @Override
    public void onErrorEx(Bundle error) throws RemoteException {

    }
}
