/*
 * Finishes the connect screen when the view this listener is attached to is clicked.
 */
package com.telteria.powerscooter.activity;

import android.view.View;

/**
 * 关闭连接界面。
 */
class ConnectFinishClickListener implements View.OnClickListener {
    final ConnectActivity owner;

    ConnectFinishClickListener(ConnectActivity outer) {
        owner = outer;
    }

    @Override
    public void onClick(View view) {
        owner.finish();
    }
}
