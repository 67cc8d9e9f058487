package com.tencent.mtt.base.location;

/** A phone cell: its radio type (2 GSM, 3 CDMA, ...) and ids. */
public class CellRecord {
    private final int type;
    private final int mcc;
    private final int mnc;
    private final int lac;
    private final int cid;

    public CellRecord(int type, int mcc, int mnc, int lac, int cid) {
        this.type = type;
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
    }

    public int getType() {
        return type;
    }

    public int getMcc() {
        return mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public int getLac() {
        return lac;
    }

    public int getCid() {
        return cid;
    }

    @Override
    public String toString() {
        return mcc + "," + mnc + "," + lac + "," + cid;
    }
}
