/*
 * Handles the menu's disconnect entry. It clears autoConnect and bleConnected, shows the masking
 * image over MainActivity, closes and drops the shared connection, shows the BluetoothDisconnect
 * toast, clicks mailButton and dismisses the popup.
 */
package com.telteria.powerscooter.activity;

import android.view.View;
import android.widget.Toast;

import com.telteria.powerscooter.support.AppManager;

class MenuDisconnectListener implements View.OnClickListener {
    final MenuPopup menu;

    MenuDisconnectListener(MenuPopup popup) {
        menu = popup;
    }

    @Override
    public void onClick(View arg0) {
        AppManager.autoConnect = false;
        AppManager.bleConnected = false;
        menu.mainActivity.maskingImage.setVisibility(View.VISIBLE);

        if (menu.mainActivity.bluetoothState.bleConnection != null) {
            menu.mainActivity.bluetoothState.bleConnection.close();
            // The null makes DataRequestTask skip its writes until a new connection is set.
            menu.mainActivity.bluetoothState.bleConnection = null;
        }

        Toast.makeText(menu.mainActivity, R.string.BluetoothDisconnect, Toast.LENGTH_SHORT).show();
        menu.mainActivity.mailButton.callOnClick();
        menu.dismiss();
    }
}
