/*
 * Screens extending this class find the running application, cast to AppManager, in bluetoothState
 * once onCreate has run; before that it is null.
 */
package com.telteria.powerscooter.support;

import android.app.Activity;
import android.os.Bundle;

// 所有界面的基类
// 通过bluetoothState访问全局的AppManager
public class BaseActivity extends Activity {
    public AppManager bluetoothState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.bluetoothState = (AppManager) this.getApplication();
    }
}
