package com.taf;

/** Stand-in for the maker's Jce codec: malformed or truncated Jce data. */
public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String message) {
        super(message);
    }
}
