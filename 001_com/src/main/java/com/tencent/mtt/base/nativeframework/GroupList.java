/*
 * Keeps items in an ordered list of groups and addresses them either by group or by a flat
 * position counted across all groups in order. Lookups by item, such as containsItem, indexOf,
 * findGroup, indexInGroup, remove and replace, find the item with ==, so only the same object
 * matches, while containsGroup and removeGroup go by List.equals. insert looks at the item before
 * the target position to decide whether the new item joins that group or starts its own, and
 * remove drops a group once it becomes empty. Group lists given to addGroup and appendGroup are
 * stored as they are, not copied.
 */
package com.tencent.mtt.base.nativeframework;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.templayer.TempLayerPlaceHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupList<T> {
    /**
     * A group's position in this outer list is its group index; truncate replaces the outer list
     * with a new one.
     */
    private List<List<T>> groups = new ArrayList();

    public interface GroupPredicate<T> {
        boolean test(T item);
    }

    public int count() {
        int count = 0;
        for (int i = 0; i < this.groups.size(); i++) {
            count += this.groups.get(i).size();
        }
        return count;
    }

    public int groupCount() {
        return this.groups.size();
    }

    public boolean containsItem(Object item) {
        for (int i = 0; i < this.groups.size(); i++) {
            Iterator<T> iterator = this.groups.get(i).iterator();
            while (iterator.hasNext()) {
                T t = iterator.next();
                if (item == t) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * List.contains uses equals, so with ArrayList groups another list holding the same elements
     * in the same order also matches.
     */
    public boolean containsGroup(List<T> group) {
        return this.groups.contains(group);
    }

    public void addGroup(int index, List<T> group) {
        this.groups.add(index, group);
    }

    public void appendGroup(List<T> group) {
        this.groups.add(this.groups.size(), group);
    }

    /**
     * At index 0 or below, the item becomes a new first group. Otherwise the group holding flat
     * position index-1 decides. If that group has more than one item, the new item goes right
     * after that item inside it, unless that item ends the group; then the new item starts a group
     * after it. A one-item group also gets a new group after it. Example with [[A,B,C],[D]]:
     * insert(2,X) gives [[A,B,X,C],[D]], insert(3,X) gives [[A,B,C],[X],[D]], and insert(4,X)
     * gives [[A,B,C],[D],[X]].
     */
    public void insert(int index, T o) {
        if (index <= 0) {
            List<T> group = new ArrayList<>();
            group.add(o);
            this.groups.add(0, group);
            return;
        }
        // When index-1 is past the last item, getOrCreateGroup appends an empty group, which then
        // takes the single-group branch below.
        List<T> group2 = getOrCreateGroup(index - 1);
        if (group2.size() > 1) {
            int inGroupIndex = group2.indexOf(get(index - 1));
            if (inGroupIndex == group2.size() - 1) {
                int groupIndex = this.groups.indexOf(group2);
                List<T> group3 = new ArrayList<>();
                group3.add(o);
                this.groups.add(groupIndex + 1, group3);
                return;
            }
            group2.add(inGroupIndex + 1, o);
            return;
        }
        int groupIndex2 = this.groups.indexOf(group2);
        List<T> group4 = new ArrayList<>();
        group4.add(o);
        this.groups.add(groupIndex2 + 1, group4);
    }

    /**
     * Each group is copied into a new ArrayList and appended after the existing groups, so later
     * changes to the other list's groups do not reach this one; the items themselves are shared.
     */
    public void addAllGroups(GroupList newList) {
        for (int i = 0; i < newList.groupCount(); i++) {
            List<T> group = newList.getGroup(i);
            List<T> newGroup = new ArrayList<>();
            newGroup.addAll(group);
            this.groups.add(newGroup);
        }
    }

    public int indexOf(T o) {
        int index = 0;
        for (int i = 0; i < this.groups.size(); i++) {
            Iterator<T> iterator = this.groups.get(i).iterator();
            while (iterator.hasNext()) {
                T t = iterator.next();
                if (o == t) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * Only the first identical item is replaced, at its own position in its group. Returning right
     * after the change stops the for-each loop before its iterator runs over the changed list.
     */
    public void replace(T oldObj, T newObj) {
        for (int i = 0; i < this.groups.size(); i++) {
            List<T> group = this.groups.get(i);
            int idx = 0;
            for (T t : group) {
                if (oldObj == t) {
                    group.remove(oldObj);
                    group.add(idx, newObj);
                    return;
                }
                idx++;
            }
        }
    }

    /**
     * groupIndex counts every item visited and index sums the sizes of the groups already passed,
     * so their difference is the position inside the matching group. Example with [[A,B],[C,D,E]]:
     * for D, groupIndex is 3 and index is 2, giving 1; an absent item gives -1.
     */
    public int indexInGroup(T o) {
        int index = 0;
        int groupIndex = 0;
        for (int i = 0; i < this.groups.size(); i++) {
            List<T> group = this.groups.get(i);
            Iterator<T> iterator = group.iterator();
            while (iterator.hasNext()) {
                T t = iterator.next();
                if (o != t) {
                    groupIndex++;
                } else {
                    return groupIndex - index;
                }
            }
            index += group.size();
        }
        return -1;
    }

    /**
     * Returns null for a negative index or for one at or past count().
     */
    public T get(int index) {
        int currentIndex = 0;
        for (int i = 0; i < this.groups.size(); i++) {
            for (T t : this.groups.get(i)) {
                if (index == currentIndex) {
                    return t;
                }
                currentIndex++;
            }
        }
        return null;
    }

    /**
     * Unlike get, this never returns null: an index that is not found, negative ones included,
     * appends a new empty group to the end and returns it.
     */
    public List<T> getOrCreateGroup(int index) {
        int currentIndex = 0;
        for (int i = 0; i < this.groups.size(); i++) {
            List<T> group = this.groups.get(i);
            for (T t : group) {
                if (currentIndex == index) {
                    return group;
                }
                currentIndex++;
            }
        }
        List<T> newGroup = new ArrayList<>();
        this.groups.add(newGroup);
        return newGroup;
    }

    public List<T> getGroup(int index) {
        if (index >= 0 && index < this.groups.size()) {
            return this.groups.get(index);
        }
        return null;
    }

    public List<T> findGroup(T o) {
        for (int i = 0; i < this.groups.size(); i++) {
            List<T> group = this.groups.get(i);
            Iterator<T> iterator = group.iterator();
            while (iterator.hasNext()) {
                T t = iterator.next();
                if (o == t) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Returns right after the change, so the iterator never moves on over the changed group; a
     * group emptied by the removal is dropped as well.
     */
    public boolean remove(T o) {
        for (int i = 0; i < this.groups.size(); i++) {
            List<T> group = this.groups.get(i);
            Iterator<T> iterator = group.iterator();
            while (iterator.hasNext()) {
                T t = iterator.next();
                if (o == t) {
                    group.remove(o);
                    if (group.size() <= 0) {
                        this.groups.remove(i);
                        return true;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void removeGroup(List<T> group) {
        this.groups.remove(group);
    }

    // Keeps only the first count items, cutting the group that crosses the limit; always returns false
    public boolean truncate(int count) {
        List<List<T>> newGroups = new ArrayList<>();
        int totalCount = 0;
        // Whole groups are kept, as the same list objects, while the running total stays at or
        // below count. The group that crosses the limit is copied into a new list up to the limit.
        // Example with group sizes [2,3,4] and count 4: the first group is kept, the second is cut
        // to its first two items, and the third is dropped. With count 0 and a non-empty first
        // group, the cut loop never reaches the limit and no groups remain.
        for (int i = 0; i < this.groups.size(); i++) {
            List<T> group = this.groups.get(i);
            totalCount += group.size();
            if (totalCount < count) {
                newGroups.add(i, group);
            } else if (totalCount == count) {
                newGroups.add(i, group);
                this.groups.clear();
                this.groups = newGroups;
                return false;
            } else {
                int groupCount = totalCount - group.size();
                List<T> newGroup = new ArrayList<>();
                Iterator<T> iterator = group.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        this.groups.clear();
                        this.groups = newGroups;
                        return false;
                    }
                    T t = iterator.next();
                    groupCount++;
                    newGroup.add(t);
                    if (groupCount == count) {
                        break;
                    }
                }
                newGroups.add(i, newGroup);
                break;
            }
        }
        this.groups.clear();
        this.groups = newGroups;
        return false;
    }

    public List<T> flatten() {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < this.groups.size(); i++) {
            list.addAll(this.groups.get(i));
        }
        return list;
    }

    /**
     * Empties each group list before dropping them, so anyone still holding one of those lists
     * sees it empty.
     */
    public void clearAll() {
        for (int i = 0; i < this.groups.size(); i++) {
            this.groups.get(i).clear();
        }
        this.groups.clear();
    }

    // Drops the groups but leaves each group list as it is, for holders of a group reference.
    public void clear() {
        this.groups.clear();
    }

    public void logGroups(String tag) {
        StringBuilder sb = new StringBuilder();
        // The number printed before each item is its group index, not its flat position, because
        // index moves once per group; page items also add their URL.
        int index = 0;
        for (List<T> group : this.groups) {
            for (T item : group) {
                sb.append(index).append(":");
                sb.append(item);
                if (item instanceof WebPage) {
                    sb.append(((WebPage) item).getUrl());
                    sb.append("  restorUrl:").append(((WebPage) item).getRestoreUrl());
                } else if (item instanceof TempLayerPlaceHolder) {
                    sb.append(((TempLayerPlaceHolder) item).getUrl());
                } else if (item instanceof com.tencent.mtt.browser.window.templayer.WebPage) {
                    sb.append(((com.tencent.mtt.browser.window.templayer.WebPage) item).getUrl());
                }
                sb.append("\n");
            }
            index++;
        }
        LogUtils.d(tag + "_GroupList", "GroupList:" + sb.toString());
    }

    // Visits the groups until the predicate accepts one; returns true only when a group matched
    public boolean anyGroupMatches(GroupPredicate groupPredicate) {
        if (groupPredicate == null || this.groups.size() == 0) {
            return false;
        }
        // The predicate is raw-typed and receives each whole group list, not single items.
        for (List<T> list : this.groups) {
            if (groupPredicate.test(list)) {
                return true;
            }
        }
        return false;
    }
}
