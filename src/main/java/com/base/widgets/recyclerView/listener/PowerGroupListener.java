/*
 * A group listener that also supplies a floating group header view for each position.
 */
package com.base.widgets.recyclerView.listener;

import android.view.View;

public interface PowerGroupListener extends GroupListener {

    /**
     * 分组悬浮栏视图
     */
    View getGroupView(int position);
}
