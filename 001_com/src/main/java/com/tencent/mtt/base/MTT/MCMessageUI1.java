package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/** Message layout 1: lines of text. */
public final class MCMessageUI1 extends JceStruct {
    static ArrayList<MCTextComponent> DEFAULT_TEXTLIST = new ArrayList<MCTextComponent>();
    static ArrayList<MCTextComponent> DEFAULT_TEXTCOMPONENTS = new ArrayList<MCTextComponent>();

    static {
        DEFAULT_TEXTLIST.add(new MCTextComponent());
        DEFAULT_TEXTCOMPONENTS.add(new MCTextComponent());
    }

    public ArrayList<MCTextComponent> textList = null;
    public ArrayList<MCTextComponent> textComponents = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (textList != null) {
            out.write(textList, 0);
        }
        if (textComponents != null) {
            out.write(textComponents, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        textList = (ArrayList<MCTextComponent>) in.read(DEFAULT_TEXTLIST, 0, false);
        textComponents = (ArrayList<MCTextComponent>) in.read(DEFAULT_TEXTCOMPONENTS, 1, false);
    }
}
