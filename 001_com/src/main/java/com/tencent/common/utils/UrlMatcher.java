package com.tencent.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Matches URLs (or hosts) against patterns where '*' stands for any text; case is ignored. */
public class UrlMatcher {
    private final List<Pattern> mPatterns = new ArrayList<Pattern>();

    private static Pattern compile(String glob) {
        StringBuilder regex = new StringBuilder();
        int start = 0;
        for (int i = 0; i <= glob.length(); i++) {
            if (i == glob.length() || glob.charAt(i) == '*') {
                if (i > start) {
                    regex.append(Pattern.quote(glob.substring(start, i)));
                }
                if (i < glob.length()) {
                    regex.append(".*");
                }
                start = i + 1;
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    public synchronized void addPattern(String pattern) {
        if (pattern != null) {
            mPatterns.add(compile(pattern.trim()));
        }
    }

    public synchronized void addPatterns(List<String> patterns) {
        if (patterns != null) {
            for (String pattern : patterns) {
                addPattern(pattern);
            }
        }
    }

    public synchronized void setPatterns(List<String> patterns) {
        mPatterns.clear();
        addPatterns(patterns);
    }

    public synchronized boolean matches(String url) {
        if (url == null) {
            return false;
        }
        for (Pattern pattern : mPatterns) {
            if (pattern.matcher(url).matches()) {
                return true;
            }
        }
        return false;
    }
}
