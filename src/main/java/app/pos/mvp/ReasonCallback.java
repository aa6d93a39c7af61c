/*
 * Delivers a list of reasons together with a success flag and a message.
 */
package app.pos.mvp;

import com.telvebex.core.domain.ReasonInfo;

import java.util.List;

public interface ReasonCallback {
    void getReasonListCallback(boolean flag, String message, List<ReasonInfo> reasonInfos);
}
