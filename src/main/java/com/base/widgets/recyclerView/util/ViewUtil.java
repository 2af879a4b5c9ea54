/*
 * Collects every descendant view that has an id, walking the view tree breadth-first with a queue
 * of view groups.
 */
package com.base.widgets.recyclerView.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ViewUtil {

    /**
     * 获取所有带id的子视图
     */
    public static List<View> getChildViewWithId(View v) {
        List<View> viewList = new ArrayList<>();
        // A null or non-group view yields an empty list, and the root itself is never added, only
        // its descendants.
        if (v != null && v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            LinkedList<ViewGroup> list = new LinkedList<>();
            list.add(viewGroup);
            while (!list.isEmpty()) {
                viewGroup = list.removeFirst();
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View childView = viewGroup.getChildAt(i);
                    // Groups are queued for later scanning and still pass the id check, so a group
                    // with an id is both collected and searched; for a root holding group A (with
                    // id) that holds B (with id), the result is [A, B].
                    if (childView instanceof ViewGroup) {
                        list.addLast((ViewGroup) viewGroup.getChildAt(i));
                    }
                    if (childView.getId() != View.NO_ID) {
                        viewList.add(childView);
                    }
                }
            }
        }
        return viewList;
    }


}
