package oicq.wlogin_sdk.quicklogin;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class QuickLoginWebViewLoader {
}
