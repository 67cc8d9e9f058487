package com.tencent.mtt.browser.engine.recover.facade;

import android.os.Bundle;
import android.os.Parcel;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A page saved for restoring: its URL, title, window id and the page's own state (a Bundle,
 * stored as parcel bytes).
 */
public final class AbnormalPageData extends JceStruct {
    public String url = "";
    public String title = "";
    public String id = "";
    public Bundle state = new Bundle();

    public AbnormalPageData() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (url != null) {
            out.write(url, 0);
        }
        if (title != null) {
            out.write(title, 1);
        }
        if (id != null) {
            out.write(id, 2);
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(state);
            out.write(parcel.marshall(), 3);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        url = in.readString(0, false);
        title = in.readString(1, false);
        id = in.readString(2, false);
        byte[] bytes = in.read(cache_state, 3, false);
        state = new Bundle();
        if (bytes != null && bytes.length > 0) {
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                Bundle read = parcel.readBundle(AbnormalPageData.class.getClassLoader());
                if (read != null) {
                    state = read;
                }
            } finally {
                parcel.recycle();
            }
        }
    }

    static byte[] cache_state = new byte[] {0};

    /**
     * Orders state keys so that the page stack entries ("stack_<n>") come in their number order,
     * after the other keys.
     */
    public static void sortKeys(List<String> keys) {
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int na = stackIndex(a);
                int nb = stackIndex(b);
                if (na != nb) {
                    return na < nb ? -1 : 1;
                }
                return String.valueOf(a).compareTo(String.valueOf(b));
            }
        });
    }

    private static int stackIndex(String key) {
        if (key == null || !key.startsWith("stack_")) {
            return -1;
        }
        try {
            return Integer.parseInt(key.substring(6));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
