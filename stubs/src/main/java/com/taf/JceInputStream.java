package com.taf;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's Jce codec: reads the values {@link JceOutputStream} writes. A read
 * seeks its tag inside the current struct, skipping other fields; a missing optional field gives
 * back the default passed in, a missing required one throws {@link JceDecodeException}.
 */
public class JceInputStream {
    private ByteBuffer bs;
    protected String sServerEncoding = "UTF-8";

    public static class HeadData {
        public byte type;
        public int tag;
    }

    public JceInputStream() {
    }

    /** Reads the bytes the buffer holds before its position (as the app's file readers fill it). */
    public JceInputStream(ByteBuffer bs) {
        ByteBuffer data = bs.duplicate();
        data.flip();
        this.bs = data;
    }

    public JceInputStream(byte[] bs) {
        this.bs = ByteBuffer.wrap(bs);
    }

    public JceInputStream(byte[] bs, int pos) {
        this.bs = ByteBuffer.wrap(bs);
        this.bs.position(pos);
    }

    public void wrap(byte[] bs) {
        this.bs = ByteBuffer.wrap(bs);
    }

    public int setServerEncoding(String encoding) {
        sServerEncoding = encoding;
        return 0;
    }

    private static int readHead(HeadData hd, ByteBuffer bb) {
        byte b = bb.get();
        hd.type = (byte) (b & 0x0F);
        hd.tag = (b & 0xF0) >> 4;
        if (hd.tag == 15) {
            hd.tag = bb.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    public void readHead(HeadData hd) {
        readHead(hd, bs);
    }

    private int peakHead(HeadData hd) {
        return readHead(hd, bs.duplicate());
    }

    private void skip(int len) {
        bs.position(bs.position() + len);
    }

    /** Moves to the field with this tag; false (position on the next field) when absent. */
    public boolean skipToTag(int tag) {
        try {
            HeadData hd = new HeadData();
            while (bs.hasRemaining()) {
                int len = peakHead(hd);
                if (hd.type == JceStruct.STRUCT_END || tag <= hd.tag) {
                    return tag == hd.tag;
                }
                skip(len);
                skipField(hd.type);
            }
        } catch (BufferUnderflowException e) {
            return false;
        }
        return false;
    }

    public void skipToStructEnd() {
        HeadData hd = new HeadData();
        do {
            readHead(hd);
            skipField(hd.type);
        } while (hd.type != JceStruct.STRUCT_END);
    }

    private void skipField() {
        HeadData hd = new HeadData();
        readHead(hd);
        skipField(hd.type);
    }

    private void skipField(byte type) {
        switch (type) {
            case JceStruct.BYTE:
                skip(1);
                break;
            case JceStruct.SHORT:
                skip(2);
                break;
            case JceStruct.INT:
            case JceStruct.FLOAT:
                skip(4);
                break;
            case JceStruct.LONG:
            case JceStruct.DOUBLE:
                skip(8);
                break;
            case JceStruct.STRING1:
                skip(bs.get() & 0xFF);
                break;
            case JceStruct.STRING4:
                skip(bs.getInt());
                break;
            case JceStruct.MAP: {
                int size = read(0, 0, true);
                for (int i = 0; i < size * 2; i++) {
                    skipField();
                }
                break;
            }
            case JceStruct.LIST: {
                int size = read(0, 0, true);
                for (int i = 0; i < size; i++) {
                    skipField();
                }
                break;
            }
            case JceStruct.SIMPLE_LIST: {
                HeadData hd = new HeadData();
                readHead(hd);
                if (hd.type != JceStruct.BYTE) {
                    throw new JceDecodeException("skipField with invalid type, type value: " + type + ", " + hd.type);
                }
                skip(read(0, 0, true));
                break;
            }
            case JceStruct.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case JceStruct.STRUCT_END:
            case JceStruct.ZERO_TAG:
                break;
            default:
                throw new JceDecodeException("invalid type.");
        }
    }

    private boolean seek(int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            return true;
        }
        if (isRequire) {
            throw new JceDecodeException("require field not exist, tag: " + tag);
        }
        return false;
    }

    private long readNumber(int tag) {
        HeadData hd = new HeadData();
        readHead(hd);
        switch (hd.type) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.BYTE:
                return bs.get();
            case JceStruct.SHORT:
                return bs.getShort();
            case JceStruct.INT:
                return bs.getInt();
            case JceStruct.LONG:
                return bs.getLong();
            default:
                throw new JceDecodeException("type mismatch, tag: " + tag + ", type: " + hd.type);
        }
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        return read((byte) (b ? 1 : 0), tag, isRequire) != 0;
    }

    public byte read(byte c, int tag, boolean isRequire) {
        return seek(tag, isRequire) ? (byte) readNumber(tag) : c;
    }

    public short read(short n, int tag, boolean isRequire) {
        return seek(tag, isRequire) ? (short) readNumber(tag) : n;
    }

    public int read(int n, int tag, boolean isRequire) {
        return seek(tag, isRequire) ? (int) readNumber(tag) : n;
    }

    public long read(long n, int tag, boolean isRequire) {
        return seek(tag, isRequire) ? readNumber(tag) : n;
    }

    public float read(float n, int tag, boolean isRequire) {
        return (float) read((double) n, tag, isRequire);
    }

    public double read(double n, int tag, boolean isRequire) {
        if (!seek(tag, isRequire)) {
            return n;
        }
        HeadData hd = new HeadData();
        readHead(hd);
        switch (hd.type) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.FLOAT:
                return bs.getFloat();
            case JceStruct.DOUBLE:
                return bs.getDouble();
            default:
                throw new JceDecodeException("type mismatch, tag: " + tag + ", type: " + hd.type);
        }
    }

    public String readString(int tag, boolean isRequire) {
        if (!seek(tag, isRequire)) {
            return null;
        }
        HeadData hd = new HeadData();
        readHead(hd);
        int len;
        if (hd.type == JceStruct.STRING1) {
            len = bs.get() & 0xFF;
        } else if (hd.type == JceStruct.STRING4) {
            len = bs.getInt();
            if (len < 0 || len > bs.remaining()) {
                throw new JceDecodeException("String too long: " + len);
            }
        } else {
            throw new JceDecodeException("type mismatch, tag: " + tag + ", type: " + hd.type);
        }
        byte[] b = new byte[len];
        bs.get(b);
        try {
            return new String(b, sServerEncoding);
        } catch (UnsupportedEncodingException e) {
            return new String(b);
        }
    }

    public String read(String s, int tag, boolean isRequire) {
        String r = readString(tag, isRequire);
        return r == null ? s : r;
    }

    public byte[] read(byte[] b, int tag, boolean isRequire) {
        if (!seek(tag, isRequire)) {
            return b;
        }
        HeadData hd = new HeadData();
        readHead(hd);
        if (hd.type == JceStruct.SIMPLE_LIST) {
            HeadData hh = new HeadData();
            readHead(hh);
            int size = read(0, 0, true);
            if (hh.type != JceStruct.BYTE || size < 0 || size > bs.remaining()) {
                throw new JceDecodeException("invalid byte list, tag: " + tag);
            }
            byte[] out = new byte[size];
            bs.get(out);
            return out;
        }
        if (hd.type == JceStruct.LIST) {
            int size = read(0, 0, true);
            byte[] out = new byte[size];
            for (int i = 0; i < size; i++) {
                out[i] = read(out[0], 0, true);
            }
            return out;
        }
        throw new JceDecodeException("type mismatch, tag: " + tag + ", type: " + hd.type);
    }

    public JceStruct read(JceStruct o, int tag, boolean isRequire) {
        if (!seek(tag, isRequire)) {
            return null;
        }
        JceStruct ref;
        try {
            ref = o.getClass().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException(e.getMessage());
        }
        HeadData hd = new HeadData();
        readHead(hd);
        if (hd.type != JceStruct.STRUCT_BEGIN) {
            throw new JceDecodeException("type mismatch, tag: " + tag + ", type: " + hd.type);
        }
        ref.readFrom(this);
        skipToStructEnd();
        return ref;
    }

    public <K, V> HashMap<K, V> readMap(Map<K, V> m, int tag, boolean isRequire) {
        if (!seek(tag, isRequire)) {
            return null;
        }
        HeadData hd = new HeadData();
        readHead(hd);
        if (hd.type != JceStruct.MAP) {
            throw new JceDecodeException("type mismatch, tag: " + tag + ", type: " + hd.type);
        }
        HashMap<K, V> out = new HashMap<K, V>();
        int size = read(0, 0, true);
        if (size > 0 && (m == null || m.isEmpty())) {
            throw new JceDecodeException("map without key/value types, tag: " + tag);
        }
        Map.Entry<K, V> en = size > 0 ? m.entrySet().iterator().next() : null;
        for (int i = 0; i < size; i++) {
            K k = (K) read((Object) en.getKey(), 0, true);
            V v = (V) read((Object) en.getValue(), 1, true);
            out.put(k, v);
        }
        return out;
    }

    public <T> ArrayList<T> readList(List<T> l, int tag, boolean isRequire) {
        if (!seek(tag, isRequire)) {
            return null;
        }
        HeadData hd = new HeadData();
        readHead(hd);
        if (hd.type != JceStruct.LIST) {
            throw new JceDecodeException("type mismatch, tag: " + tag + ", type: " + hd.type);
        }
        int size = read(0, 0, true);
        ArrayList<T> out = new ArrayList<T>();
        if (size > 0 && (l == null || l.isEmpty())) {
            throw new JceDecodeException("list without element type, tag: " + tag);
        }
        for (int i = 0; i < size; i++) {
            out.add((T) read((Object) l.get(0), 0, true));
        }
        return out;
    }

    private Object readArray(Object proto, int tag, boolean isRequire) {
        if (!seek(tag, isRequire)) {
            return null;
        }
        HeadData hd = new HeadData();
        readHead(hd);
        if (hd.type != JceStruct.LIST) {
            throw new JceDecodeException("type mismatch, tag: " + tag + ", type: " + hd.type);
        }
        int size = read(0, 0, true);
        Object elem = Array.getLength(proto) > 0 ? Array.get(proto, 0) : null;
        Object out = Array.newInstance(proto.getClass().getComponentType(), size);
        for (int i = 0; i < size; i++) {
            if (elem == null) {
                throw new JceDecodeException("array without element type, tag: " + tag);
            }
            Array.set(out, i, read(elem, 0, true));
        }
        return out;
    }

    /** Reads a value shaped like the given prototype (boxed number, String, byte[], list, map, struct). */
    public Object read(Object o, int tag, boolean isRequire) {
        if (o instanceof Byte) {
            return seek(tag, isRequire) ? Byte.valueOf(read((byte) 0, tag, true)) : null;
        } else if (o instanceof Boolean) {
            return seek(tag, isRequire) ? Boolean.valueOf(read(false, tag, true)) : null;
        } else if (o instanceof Short) {
            return seek(tag, isRequire) ? Short.valueOf(read((short) 0, tag, true)) : null;
        } else if (o instanceof Integer) {
            return seek(tag, isRequire) ? Integer.valueOf(read(0, tag, true)) : null;
        } else if (o instanceof Long) {
            return seek(tag, isRequire) ? Long.valueOf(read(0L, tag, true)) : null;
        } else if (o instanceof Float) {
            return seek(tag, isRequire) ? Float.valueOf(read(0f, tag, true)) : null;
        } else if (o instanceof Double) {
            return seek(tag, isRequire) ? Double.valueOf(read(0d, tag, true)) : null;
        } else if (o instanceof String) {
            return readString(tag, isRequire);
        } else if (o instanceof Map) {
            return readMap((Map) o, tag, isRequire);
        } else if (o instanceof List) {
            return readList((List) o, tag, isRequire);
        } else if (o instanceof JceStruct) {
            return read((JceStruct) o, tag, isRequire);
        } else if (o instanceof byte[]) {
            return seek(tag, isRequire) ? read((byte[]) null, tag, true) : null;
        } else if (o != null && o.getClass().isArray()) {
            return readArray(o, tag, isRequire);
        }
        throw new JceDecodeException("read object error: unsupported type " + (o == null ? null : o.getClass()));
    }
}
