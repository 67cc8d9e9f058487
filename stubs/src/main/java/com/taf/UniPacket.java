package com.taf;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's WUP packet: a servant/function call carrying named values. On the wire
 * it is a 4-byte big-endian total length followed by a Jce struct: 1 version, 2 packet type,
 * 3 message type, 4 request id, 5 servant, 6 function, 7 buffer, 8 timeout, 9 context, 10 status.
 * The buffer is a Jce map (tag 0) name -> {type name -> Jce bytes of the value at tag 0}; the type
 * name of a struct is its class name, so get() can rebuild it with the caller's class loader.
 * The key "" of a response holds the server's return code.
 */
public class UniPacket {
    public static final short VERSION = 2;

    private short version = VERSION;
    private byte packetType = 0;
    private int messageType = 0;
    private int requestId = 0;
    private String servantName = "";
    private String funcName = "";
    private int timeout = 0;
    private HashMap<String, String> context = new HashMap<String, String>();
    private HashMap<String, String> status = new HashMap<String, String>();
    private HashMap<String, HashMap<String, byte[]>> data = new HashMap<String, HashMap<String, byte[]>>();
    private final HashMap<String, Object> cache = new HashMap<String, Object>();
    private String encodeName = "UTF-8";
    private String classNamePrefs = "";

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getServantName() {
        return servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getFuncName() {
        return funcName;
    }

    public HashMap<String, String> getContext() {
        return context;
    }

    public HashMap<String, String> getStatus() {
        return status;
    }

    /** Package prefix tried for a struct type name that is not a class name of its own. */
    public void setProtocolClassNamePrefs(String prefs) {
        classNamePrefs = prefs == null ? "" : prefs;
    }

    public boolean containsKey(String name) {
        return data.containsKey(name);
    }

    public java.util.Set<String> getKeys() {
        return data.keySet();
    }

    public <T> void put(String name, T value) {
        if (name == null || value == null) {
            throw new IllegalArgumentException("put key or value can not be null");
        }
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encodeName);
        out.write(value, 0);
        HashMap<String, byte[]> typed = new HashMap<String, byte[]>();
        typed.put(typeName(value), out.toByteArray());
        data.put(name, typed);
        cache.put(name, value);
    }

    /** Puts bytes already Jce-encoded as a value of the given type (servant/method pair kept as its name). */
    public void putRawRequestData(String moduleName, String mtdName, byte[] rawData) {
        HashMap<String, byte[]> typed = new HashMap<String, byte[]>();
        typed.put(moduleName + "." + mtdName, rawData);
        data.put(mtdName, typed);
    }

    public <T> T get(String name) {
        return get(name, true, Thread.currentThread().getContextClassLoader());
    }

    public <T> T get(String name, ClassLoader loader) {
        return get(name, true, loader);
    }

    /** Decodes the named value (null when absent); useCache keeps the decoded object for later gets. */
    public <T> T get(String name, boolean useCache, ClassLoader loader) {
        if (useCache && cache.containsKey(name)) {
            return (T) cache.get(name);
        }
        HashMap<String, byte[]> typed = data.get(name);
        if (typed == null || typed.isEmpty()) {
            return null;
        }
        Map.Entry<String, byte[]> en = typed.entrySet().iterator().next();
        Object proto = prototype(en.getKey(), loader == null ? UniPacket.class.getClassLoader() : loader);
        JceInputStream in = new JceInputStream(en.getValue());
        in.setServerEncoding(encodeName);
        Object value = in.read(proto, 0, true);
        if (useCache) {
            cache.put(name, value);
        }
        return (T) value;
    }

    public byte[] getRawData(String name) {
        HashMap<String, byte[]> typed = data.get(name);
        return typed == null || typed.isEmpty() ? null : typed.values().iterator().next();
    }

    public byte[] encode() {
        if (servantName == null || servantName.length() == 0 || funcName == null || funcName.length() == 0) {
            throw new IllegalArgumentException("servantName and funcName can not be empty");
        }
        JceOutputStream body = new JceOutputStream();
        body.setServerEncoding(encodeName);
        body.write(data, 0);
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encodeName);
        out.write(version, 1);
        out.write(packetType, 2);
        out.write(messageType, 3);
        out.write(requestId, 4);
        out.write(servantName, 5);
        out.write(funcName, 6);
        out.write(body.toByteArray(), 7);
        out.write(timeout, 8);
        out.write(context, 9);
        out.write(status, 10);
        byte[] fields = out.toByteArray();
        ByteBuffer buf = ByteBuffer.allocate(fields.length + 4);
        buf.putInt(fields.length + 4).put(fields);
        return buf.array();
    }

    public void decode(byte[] buffer) {
        if (buffer == null || buffer.length < 4) {
            throw new IllegalArgumentException("decode package must include size head");
        }
        JceInputStream in = new JceInputStream(buffer, 4);
        in.setServerEncoding(encodeName);
        HashMap<String, String> strMap = new HashMap<String, String>();
        strMap.put("", "");
        version = in.read(version, 1, true);
        packetType = in.read(packetType, 2, true);
        messageType = in.read(messageType, 3, true);
        requestId = in.read(requestId, 4, true);
        servantName = in.readString(5, true);
        funcName = in.readString(6, true);
        byte[] body = in.read((byte[]) null, 7, true);
        timeout = in.read(timeout, 8, false);
        HashMap<String, String> ctx = in.readMap(strMap, 9, false);
        context = ctx == null ? new HashMap<String, String>() : ctx;
        HashMap<String, String> st = in.readMap(strMap, 10, false);
        status = st == null ? new HashMap<String, String>() : st;
        HashMap<String, byte[]> typedProto = new HashMap<String, byte[]>();
        typedProto.put("", new byte[0]);
        HashMap<String, HashMap<String, byte[]>> proto = new HashMap<String, HashMap<String, byte[]>>();
        proto.put("", typedProto);
        JceInputStream bodyIn = new JceInputStream(body);
        bodyIn.setServerEncoding(encodeName);
        data = bodyIn.readMap(proto, 0, true);
        cache.clear();
    }

    /** Type name written with a value: a struct's class name, else list<..>/map<..,..> of basic names. */
    static String typeName(Object o) {
        if (o instanceof Boolean) {
            return "bool";
        } else if (o instanceof Byte) {
            return "char";
        } else if (o instanceof Short) {
            return "short";
        } else if (o instanceof Integer) {
            return "int32";
        } else if (o instanceof Long) {
            return "int64";
        } else if (o instanceof Float) {
            return "float";
        } else if (o instanceof Double) {
            return "double";
        } else if (o instanceof String) {
            return "string";
        } else if (o instanceof byte[]) {
            return "list<char>";
        } else if (o instanceof JceStruct) {
            return o.getClass().getName();
        } else if (o instanceof Collection) {
            Collection c = (Collection) o;
            if (c.isEmpty()) {
                throw new IllegalArgumentException("can not put an empty list: its element type is unknown");
            }
            return "list<" + typeName(c.iterator().next()) + ">";
        } else if (o instanceof Map) {
            Map m = (Map) o;
            if (m.isEmpty()) {
                throw new IllegalArgumentException("can not put an empty map: its types are unknown");
            }
            Map.Entry en = (Map.Entry) m.entrySet().iterator().next();
            return "map<" + typeName(en.getKey()) + "," + typeName(en.getValue()) + ">";
        }
        throw new IllegalArgumentException("unsupported type " + o.getClass());
    }

    private Object prototype(String type, ClassLoader loader) {
        if ("bool".equals(type)) {
            return Boolean.FALSE;
        } else if ("char".equals(type)) {
            return Byte.valueOf((byte) 0);
        } else if ("short".equals(type)) {
            return Short.valueOf((short) 0);
        } else if ("int32".equals(type)) {
            return Integer.valueOf(0);
        } else if ("int64".equals(type)) {
            return Long.valueOf(0);
        } else if ("float".equals(type)) {
            return Float.valueOf(0);
        } else if ("double".equals(type)) {
            return Double.valueOf(0);
        } else if ("string".equals(type)) {
            return "";
        } else if ("list<char>".equals(type)) {
            return new byte[0];
        } else if (type.startsWith("list<")) {
            List<Object> l = new ArrayList<Object>();
            l.add(prototype(type.substring(5, type.length() - 1), loader));
            return l;
        } else if (type.startsWith("map<")) {
            String inner = type.substring(4, type.length() - 1);
            int comma = splitPoint(inner);
            HashMap<Object, Object> m = new HashMap<Object, Object>();
            m.put(prototype(inner.substring(0, comma), loader), prototype(inner.substring(comma + 1), loader));
            return m;
        }
        Class<?> cls;
        try {
            cls = Class.forName(type, true, loader);
        } catch (ClassNotFoundException e) {
            try {
                cls = Class.forName(classNamePrefs + "." + type.substring(type.lastIndexOf('.') + 1), true, loader);
            } catch (ClassNotFoundException e2) {
                throw new JceDecodeException("unknown type " + type);
            }
        }
        try {
            return cls.newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("can not create " + type + ": " + e);
        }
    }

    private static int splitPoint(String inner) {
        int depth = 0;
        for (int i = 0; i < inner.length(); i++) {
            char c = inner.charAt(i);
            if (c == '<') {
                depth++;
            } else if (c == '>') {
                depth--;
            } else if (c == ',' && depth == 0) {
                return i;
            }
        }
        throw new JceDecodeException("bad map type " + inner);
    }
}
