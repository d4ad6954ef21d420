// Stand-in for com.xiaofeng.android:flowlayoutmanager (not served by any registry): where FlowLayoutManager puts each row.
package com.xiaofeng.flowlayoutmanager;

public enum Alignment { LEFT, RIGHT, CENTER }
