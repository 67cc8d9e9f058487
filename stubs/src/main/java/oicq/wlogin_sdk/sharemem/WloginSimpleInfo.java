package oicq.wlogin_sdk.sharemem;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class WloginSimpleInfo {
}
