package com.tencent.mtt.region;

/** A sub-region (city) of a region: its code and display name. */
public class SubRegion {
    private final String code;
    private final String name;

    public SubRegion(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
