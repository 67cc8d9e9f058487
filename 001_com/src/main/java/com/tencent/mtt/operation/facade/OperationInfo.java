package com.tencent.mtt.operation.facade;

import java.util.List;

public class OperationInfo {

    public int priority = 0;
    public String title ;


    /**
     * Returns an empty string, not the title field.
     */
    public String getTitle() {
        return "";
    }

    public List<OperationGroup> getGroups() {
        return null;
    }

    public String getDesc() {
        return "";
    }

}
