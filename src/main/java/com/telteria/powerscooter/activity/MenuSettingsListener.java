/*
 * Handles the menu's settings entry: it clicks MainActivity's mailButton, dismisses the popup,
 * then starts SettingsActivity from MainActivity, in that order.
 */
package com.telteria.powerscooter.activity;

import android.content.Intent;
import android.view.View;

class MenuSettingsListener implements View.OnClickListener {
    final MenuPopup menu;

    MenuSettingsListener(MenuPopup popup) {
        menu = popup;
    }

    @Override
    public void onClick(View v) {
        menu.mainActivity.mailButton.callOnClick();
        menu.dismiss();
        Intent settingsIntent = new Intent(menu.mainActivity, SettingsActivity.class);
        menu.mainActivity.startActivity(settingsIntent);
    }
}
