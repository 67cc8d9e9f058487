package com.tencent.mtt.video.internal.wc.m3u8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * An M3U8 playlist: either media segments or, for an adaptive stream, variant playlists.
 */
public class PlayList {
    private static final String EXTM3U = "#EXTM3U";
    private static final String EXTINF = "#EXTINF:";
    private static final String TARGET_DURATION = "#EXT-X-TARGETDURATION:";
    private static final String KEY = "#EXT-X-KEY:";
    private static final String STREAM_INF = "#EXT-X-STREAM-INF:";
    private static final String DISCONTINUITY = "#EXT-X-DISCONTINUITY";
    private static final String ENDLIST = "#EXT-X-ENDLIST";

    public List<Element> elements = new ArrayList<Element>();
    public double targetDuration = -1;
    public boolean endSet = false;
    public boolean mIsBandWidthM3U8 = false;

    public List<Element> getElements() {
        return elements;
    }

    public static PlayList parse(InputStream input) throws ParseException {
        return parse(new InputStreamReader(input, Charset.forName("UTF-8")));
    }

    public static PlayList parse(Reader reader) throws ParseException {
        PlayList list = new PlayList();
        BufferedReader in = new BufferedReader(reader);
        try {
            String line = in.readLine();
            if (line == null || !line.trim().startsWith(EXTM3U)) {
                throw new ParseException("not an m3u8 playlist");
            }
            Element pending = new Element();
            EncryptionInfo key = null;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                if (line.startsWith(EXTINF)) {
                    String value = line.substring(EXTINF.length());
                    int comma = value.indexOf(',');
                    pending.durationStr = comma >= 0 ? value.substring(0, comma) : value;
                    pending.duration = parseDouble(pending.durationStr);
                } else if (line.startsWith(TARGET_DURATION)) {
                    list.targetDuration = parseDouble(line.substring(TARGET_DURATION.length()));
                } else if (line.startsWith(KEY)) {
                    key = parseKey(line.substring(KEY.length()));
                } else if (line.startsWith(STREAM_INF)) {
                    pending.playlistInfo = new Element.PlaylistInfo();
                    String bandWidth = attribute(line.substring(STREAM_INF.length()), "BANDWIDTH");
                    pending.playlistInfo.bandWidth = bandWidth != null ? (int) parseDouble(bandWidth) : 0;
                    list.mIsBandWidthM3U8 = true;
                } else if (line.startsWith(DISCONTINUITY)) {
                    pending.discontinuity = true;
                } else if (line.startsWith(ENDLIST)) {
                    list.endSet = true;
                } else if (!line.startsWith("#")) {
                    pending.uri = line;
                    pending.encryptionInfo = key;
                    list.elements.add(pending);
                    pending = new Element();
                }
            }
        } catch (IOException e) {
            throw new ParseException(e.toString());
        }
        return list;
    }

    /**
     * Picks a variant: the highest bandwidth not above maxBandWidth, the lowest when none fits,
     * and the highest of all when maxBandWidth is 0 or less.
     */
    public static Element choiceM3U8BandWidth(List<Element> elements, int maxBandWidth) {
        Element best = null;
        Element lowest = null;
        for (Element element : elements) {
            if (element.playlistInfo == null) {
                continue;
            }
            int bandWidth = element.playlistInfo.bandWidth;
            if (lowest == null || bandWidth < lowest.playlistInfo.bandWidth) {
                lowest = element;
            }
            if ((maxBandWidth <= 0 || bandWidth <= maxBandWidth)
                    && (best == null || bandWidth > best.playlistInfo.bandWidth)) {
                best = element;
            }
        }
        return best != null ? best : lowest;
    }

    private static EncryptionInfo parseKey(String attributes) throws ParseException {
        String method = attribute(attributes, "METHOD");
        if (method == null || method.equalsIgnoreCase("NONE")) {
            return null;
        }
        String uri = attribute(attributes, "URI");
        if (uri == null) {
            throw new ParseException("EXT-X-KEY without URI");
        }
        try {
            return new EncryptionInfo(new URI(uri), method, attribute(attributes, "IV"));
        } catch (Exception e) {
            throw new ParseException("bad key URI " + uri);
        }
    }

    /** The value of name in an attribute list such as METHOD=AES-128,URI="k.key". */
    private static String attribute(String attributes, String name) {
        int pos = 0;
        while (pos < attributes.length()) {
            int eq = attributes.indexOf('=', pos);
            if (eq < 0) {
                return null;
            }
            String key = attributes.substring(pos, eq).trim();
            int end;
            String value;
            if (eq + 1 < attributes.length() && attributes.charAt(eq + 1) == '"') {
                end = attributes.indexOf('"', eq + 2);
                if (end < 0) {
                    end = attributes.length();
                }
                value = attributes.substring(eq + 2, end);
                end = attributes.indexOf(',', end);
            } else {
                end = attributes.indexOf(',', eq);
                value = attributes.substring(eq + 1, end < 0 ? attributes.length() : end).trim();
            }
            if (key.equalsIgnoreCase(name)) {
                return value;
            }
            if (end < 0) {
                return null;
            }
            pos = end + 1;
        }
        return null;
    }

    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
