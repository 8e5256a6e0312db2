package com.telteria.powerscooter.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Password field of the settings popup: its confirm button can be pressed only with a 6-character
 * password.
 */
class PasswordTextWatcher implements TextWatcher {
    final ConnectActivity owner;

    PasswordTextWatcher(ConnectActivity outer) {
        owner = outer;
    }

    /** The confirm button of the popup whose password field this watches. */
    Button confirm() {
        // PasswordInputWatcher overrides this to point at confirmPasswordButton.
        return owner.confirmButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Exactly six characters: five or seven leave the button disabled, and so does clearing
        // the field.
        confirm().setEnabled(s.length() == 6);
    }
}
