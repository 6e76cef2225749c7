package com.peldelia.emp.client.core.activitys;

/**
 * 标签页(NativeTabHost)中每个标签加载的窗口
 */
public class GroupActivity1 extends BaseGroupActivity {
}
