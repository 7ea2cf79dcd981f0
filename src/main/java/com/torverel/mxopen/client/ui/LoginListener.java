/*
 * Callback for receiving a login result packed in a Bundle.
 */
package com.torverel.mxopen.client.ui;

import android.os.Bundle;

public interface LoginListener {
    // 获取登录结果
    void getLoginResult(Bundle msg);
}
