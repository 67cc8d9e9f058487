package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/** Message layout 4: header, lines of text and a button. */
public final class MCMessageUI4 extends JceStruct {
    static ArrayList<MCTextComponent> DEFAULT_TEXTLIST = new ArrayList<MCTextComponent>();

    static {
        DEFAULT_TEXTLIST.add(new MCTextComponent());
    }

    public MCButton button = null;
    public ArrayList<MCTextComponent> textList = null;
    public MCHeaderInfoComponent header = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (button != null) {
            out.write(button, 0);
        }
        if (textList != null) {
            out.write(textList, 1);
        }
        if (header != null) {
            out.write(header, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        button = (MCButton) in.read(new MCButton(), 0, false);
        textList = (ArrayList<MCTextComponent>) in.read(DEFAULT_TEXTLIST, 1, false);
        header = (MCHeaderInfoComponent) in.read(new MCHeaderInfoComponent(), 2, false);
    }
}
