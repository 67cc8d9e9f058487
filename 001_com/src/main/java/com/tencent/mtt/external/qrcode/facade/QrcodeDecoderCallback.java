package com.tencent.mtt.external.qrcode.facade;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class QrcodeDecoderCallback {
}
