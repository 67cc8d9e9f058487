package com.tencent.feedback.eup.jni;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class NativeExceptionUpload {
}
