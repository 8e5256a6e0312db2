package com.telteria.powerscooter.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Password field of the connect popup: its confirm button can be pressed only with a 6-character
 * password.
 */
class PasswordInputWatcher implements TextWatcher {
    final ConnectActivity owner;

    PasswordInputWatcher(ConnectActivity outer) {
        owner = outer;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.confirmPasswordButton.setEnabled(s.length() == 6);
    }
}
