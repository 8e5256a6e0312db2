package com.telteria.powerscooter.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Password field of the settings popup: its confirm button can be pressed only with a 6-character
 * password.
 */
class PasswordTextWatcher implements TextWatcher {
    final ConnectActivity owner;

    PasswordTextWatcher(ConnectActivity outer) {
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
        owner.confirmButton.setEnabled(s.length() == 6);
    }
}
