package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/** Message layout 9: a list of articles. */
public final class MCMessageUI9 extends JceStruct {
    static ArrayList<MCAticcleComponent> DEFAULT_ARTICLELIST = new ArrayList<MCAticcleComponent>();

    static {
        DEFAULT_ARTICLELIST.add(new MCAticcleComponent());
    }

    public ArrayList<MCAticcleComponent> articleList = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (articleList != null) {
            out.write(articleList, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        articleList = (ArrayList<MCAticcleComponent>) in.read(DEFAULT_ARTICLELIST, 0, false);
    }
}
