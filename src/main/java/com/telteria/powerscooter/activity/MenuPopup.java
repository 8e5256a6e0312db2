/*
 * Builds MainActivity's menu popup from popupwindow_menu and wires its three entries to the
 * connect, disconnect and settings listeners. Each listener gets this popup and reaches
 * MainActivity through its mainActivity field.
 */
package com.telteria.powerscooter.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

public class MenuPopup extends PopupWindow {
    final MainActivity mainActivity;
    public View menuView;
    private TextView connectText;
    private TextView disconnectText;
    private TextView settingsText;

    public MenuPopup(MainActivity main, Activity parent) {
        super();
        mainActivity = main;
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflater comes from parent. mainLayout supplies layout params only, and attach false
        // keeps the view out of it.
        menuView = inflater.inflate(R.layout.popupwindow_menu, mainActivity.mainLayout, false);
        connectText = (TextView) menuView.findViewById(R.id.BluetoothConnect);
        disconnectText = (TextView) menuView.findViewById(R.id.BluetoothDisconnect);
        settingsText = (TextView) menuView.findViewById(R.id.SystemSet);
        connectText.setOnClickListener(new MenuConnectListener(this));
        disconnectText.setOnClickListener(new MenuDisconnectListener(this));
        settingsText.setOnClickListener(new MenuSettingsListener(this));
        setContentView(menuView);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // The popup takes no focus, so key events stay with the activity behind it.
        setFocusable(false);
        setAnimationStyle(R.style.PopupAnimation);
    }
}
