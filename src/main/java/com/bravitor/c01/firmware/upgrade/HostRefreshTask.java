/*
 * Runnable that tells the fragment's upgrade manager, reached through the holding callback, to
 * start scanning for the update again.
 */
package com.bravitor.c01.firmware.upgrade;

class HostRefreshTask implements Runnable {
  final UpgradeDeviceCallback holder;

  HostRefreshTask(UpgradeDeviceCallback holder) {
    this.holder = holder;
  }

  @Override
  public void run() {
    holder.fragment.upgradeManager.startScanForUpdate();
  }
}
