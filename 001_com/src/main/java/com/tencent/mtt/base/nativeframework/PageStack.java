package com.tencent.mtt.base.nativeframework;

import java.util.List;

/** The back/forward stack of a page frame: pages in groups, a group per native container. */
public class PageStack<T> extends GroupList<T> {
    public void copyFrom(PageStack<T> other) {
        clearAll();
        if (other != null) {
            addAllGroups(other);
        }
    }

    public int size() {
        return groupCount();
    }

    public void addGroup(List<T> group) {
        appendGroup(group);
    }

    public List<T> groupAt(int index) {
        return getGroup(index);
    }

    public boolean contains(Object item) {
        return containsItem(item);
    }

    public void dump(String tag) {
        logGroups(tag);
    }
}
