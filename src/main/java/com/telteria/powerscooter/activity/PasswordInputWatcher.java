package com.telteria.powerscooter.activity;

import android.widget.Button;

/**
 * Password field of the connect popup: its confirm button can be pressed only with a 6-character
 * password.
 */
class PasswordInputWatcher extends PasswordTextWatcher {

    PasswordInputWatcher(ConnectActivity outer) {
        super(outer);
    }

    /**
     * Same six-character rule as the settings popup, applied to the connect popup's confirm
     * button.
     */
    @Override
    Button confirm() {
        return owner.confirmPasswordButton;
    }
}
