package com.base.widgets.recyclerView.listener;

/**
 * Supplies the group label for an item position, so items with equal names fall in one group.
 */
public interface GroupListener {

    /**
     * 获取同组名称
     *
     * @param position 位置
     */
    String getGroupName(int position);

}
