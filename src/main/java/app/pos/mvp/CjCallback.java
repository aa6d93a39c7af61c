/*
 * Receives the results of operations on master records, flow records and ware info. Each callback
 * starts with a success flag and message, list callbacks add a total count, the flow list adds a
 * page size, and master creation returns the new master number.
 */
package app.pos.mvp;

import com.telvebex.core.domain.cj.CjWareInfo;
import com.telvebex.core.domain.cj.PosPluJcFlow;
import com.telvebex.core.domain.cj.PosPluJcMaster;

import java.util.List;

public interface CjCallback {
    void getCjListCallback(boolean flag, String message, int total, List<PosPluJcMaster> lists);

    void getCjFlowListCallback(boolean flag, String message, int total, int pageSize, List<PosPluJcFlow> lists);

    void cjQuchuCallback(boolean flag, String message, double sumQuchuMoney);

    void getCjWareListCallback(boolean flag, String message, List<CjWareInfo> lists);

    void createNewMasterCjCallback(boolean flag, String message, String masterNo);

    void createNewCjFlowCallback(boolean flag, String message);

    void deleteCjInfoCallback(boolean flag, String message);
}
