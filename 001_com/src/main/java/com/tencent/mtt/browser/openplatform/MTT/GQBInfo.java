package com.tencent.mtt.browser.openplatform.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A coin package on sale: product, price, pay item, coin count and name.
 */
public final class GQBInfo extends JceStruct {
    public String productId = "";
    public int price = 0;
    public String payItem = "";
    public long count = 0L;
    public String name = "";

    public GQBInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.productId != null) {
            out.write(this.productId, 0);
        }
        out.write(this.price, 1);
        if (this.payItem != null) {
            out.write(this.payItem, 2);
        }
        out.write(this.count, 3);
        if (this.name != null) {
            out.write(this.name, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.productId = in.readString(0, false);
        this.price = in.read(this.price, 1, false);
        this.payItem = in.readString(2, false);
        this.count = in.read(this.count, 3, false);
        this.name = in.readString(4, false);
    }
}
