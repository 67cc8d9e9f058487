package com.tencent.mtt.region;

import java.util.ArrayList;
import java.util.List;

/** A region (province): its code, display name and sub-regions. */
public class Region {
    private final String code;
    private final String name;
    private final List<SubRegion> subRegions = new ArrayList<SubRegion>();

    public Region(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<SubRegion> getSubRegions() {
        return subRegions;
    }
}
