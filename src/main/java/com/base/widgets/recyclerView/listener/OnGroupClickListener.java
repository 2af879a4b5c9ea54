package com.base.widgets.recyclerView.listener;

/**
 * Callback for a tap on a group header, giving the group and the position inside it.
 */
public interface OnGroupClickListener {


    /**
     * @param groupPosition 组编号
     * @param childPosition 组于左边的位置
     */
    void onClick(int groupPosition, int childPosition);

}
