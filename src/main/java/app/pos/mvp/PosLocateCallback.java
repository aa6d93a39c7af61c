/*
 * Delivers POS location info together with a success flag and a message.
 */
package app.pos.mvp;

import com.telvebex.core.domain.PosLocateInfo;

public interface PosLocateCallback {
    void getPosLocateInfoCallback(boolean flag, String message, PosLocateInfo posLocateInfo);
}
