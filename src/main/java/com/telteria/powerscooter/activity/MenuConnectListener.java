/*
 * Handles the menu's connect entry: it clicks MainActivity's mailButton, dismisses the popup, then
 * starts ConnectActivity from MainActivity, in that order.
 */
package com.telteria.powerscooter.activity;

import android.content.Intent;
import android.view.View;

class MenuConnectListener implements View.OnClickListener {
    final MenuPopup menu;

    MenuConnectListener(MenuPopup popup) {
        menu = popup;
    }

    @Override
    public void onClick(View v) {
        menu.mainActivity.mailButton.callOnClick();
        menu.dismiss();
        Intent connectIntent = new Intent(menu.mainActivity, ConnectActivity.class);
        menu.mainActivity.startActivity(connectIntent);
    }
}
