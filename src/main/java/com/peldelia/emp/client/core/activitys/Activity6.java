package com.peldelia.emp.client.core.activitys;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * 页面窗口池中的第6个窗口
 */
public class Activity6 extends BaseActivity {
}
