/*
 * Plain data record for one operation entry: a keyed, prioritized item that holds either text or a
 * list of OperationItem values, tagged with a business name. The base title and description
 * accessors return empty strings, and the group accessor returns null.
 */
package com.tencent.mtt.operation.facade;

import java.util.List;

public class OperationInfo {

    public int priority = 0;
    public String title ;
    /** 0: plain text, 1: the recorded events of a business. */
    public int type = 0;
    public String business;
    public String text;
    public List<OperationItem> items;
    public String key;


    public String getTitle() {
        return "";
    }

    public List<OperationGroup> getGroups() {
        return null;
    }

    public String getDesc() {
        return "";
    }

    public String getText() {
        return text;
    }

    public List<OperationItem> getItems() {
        return items;
    }

    public String getKey() {
        return key;
    }

}
