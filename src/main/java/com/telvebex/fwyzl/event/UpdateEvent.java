package com.telvebex.fwyzl.event;

import com.telvebex.core.domain.UpdateInfo;

/**
 * Posted on the EventBus by FWYZLUpdater with the update file it read.
 */
public class UpdateEvent {
    private UpdateInfo updateInfo;

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }
}
