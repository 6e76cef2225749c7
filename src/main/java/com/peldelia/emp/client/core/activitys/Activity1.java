package com.peldelia.emp.client.core.activitys;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * 页面窗口池中的第1个窗口
 */
public class Activity1 extends BaseActivity {
}
