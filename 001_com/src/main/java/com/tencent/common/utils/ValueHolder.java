package com.tencent.common.utils;

/** Holds one value that several places share and replace. */
public class ValueHolder {
    public Object value;
}
