/*
 * Runs five seconds after a firmware reaches 100 percent, logging and then asking the fragment's
 * upgrade manager to rescan for the lock.
 */
package com.bravitor.c01.firmware.upgrade;

import com.bravitor.c01.util.Logger2;

class RescanDelayTask implements Runnable {

    final OtaUpdateFragment.UpdateHandler updateHandler;

    RescanDelayTask(OtaUpdateFragment.UpdateHandler updateHandler) {
        this.updateHandler = updateHandler;
    }

    @Override
    public void run() {
        Logger2.info("Delay 5s rescan");
        updateHandler.getFragment().upgradeManager.rescanForRestartCommand();
    }
}
