package com.tencent.common.utils;

import java.io.File;

/**
 * Linux file tools. Chmod is done through java.io.File, which sets the owner's bits and, where
 * the mode grants them to others, everyone's; so the tools are always available (gJniloaded).
 */
public class LinuxToolsJni {
    public static boolean gJniloaded = true;

    /** mode in octal, e.g. "711"; returns 0 on success, -1 on failure. */
    public int Chmod(String path, String mode) {
        int bits;
        try {
            bits = Integer.parseInt(mode, 8);
        } catch (NumberFormatException e) {
            return -1;
        }
        File file = new File(path);
        if (!file.exists()) {
            return -1;
        }
        boolean ok = true;
        int owner = (bits >> 6) & 7;
        int other = bits & 7;
        ok &= file.setReadable((owner & 4) != 0, (other & 4) == 0);
        ok &= file.setWritable((owner & 2) != 0, (other & 2) == 0);
        ok &= file.setExecutable((owner & 1) != 0, (other & 1) == 0);
        return ok ? 0 : -1;
    }
}
