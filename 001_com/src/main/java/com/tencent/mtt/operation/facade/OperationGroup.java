/*
 * Named list of recorded events that are kept together as one group.
 */
package com.tencent.mtt.operation.facade;

import com.tencent.mtt.operation.event.EventRecord;

import java.util.List;

public class OperationGroup {
    public List<EventRecord> items;
    public String name;
}
