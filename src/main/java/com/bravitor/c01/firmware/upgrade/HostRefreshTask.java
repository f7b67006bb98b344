package com.bravitor.c01.firmware.upgrade;

class HostRefreshTask implements Runnable {
  final OtaMessageHandler holder;

  HostRefreshTask(OtaMessageHandler holder) {
    this.holder = holder;
  }

  @Override
  public void run() {
    holder.fragment.upgradeManager.startScanForUpdate();
  }
}
