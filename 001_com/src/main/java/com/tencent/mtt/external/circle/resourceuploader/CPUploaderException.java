/*
 * Unchecked exception for publish-upload errors that carries a message and its cause.
 */
package com.tencent.mtt.external.circle.resourceuploader;

/**
 * Publish Upload Exception
 */

public class CPUploaderException extends RuntimeException {

    public CPUploaderException(String message, Throwable parent) {
        super(message, parent);
    }
}
