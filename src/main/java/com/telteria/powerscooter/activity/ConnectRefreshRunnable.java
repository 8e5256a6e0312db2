/*
 * Wraps the connect screen's refreshConnectionState in a Runnable so it can be posted or run
 * later.
 */
package com.telteria.powerscooter.activity;

/**
 * 刷新连接状态。
 */
class ConnectRefreshRunnable implements Runnable {
    final ConnectActivity owner;

    ConnectRefreshRunnable(ConnectActivity outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.refreshConnectionState();
    }
}
