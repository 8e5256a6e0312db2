package com.telteria.powerscooter.support;

import android.os.Handler;

// 定义线程间通讯处理器
public class EventHandler extends Handler {
}
