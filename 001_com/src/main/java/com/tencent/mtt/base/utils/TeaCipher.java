/*
 * Encrypts and decrypts byte arrays with a 16-round 64-bit block cipher under a 16-byte key,
 * chaining each block to the ones before. encrypt builds a padded input: a header byte holding the
 * pad count, random pad bytes, two random bytes, the data and seven zero bytes. It feeds this
 * through processBlock eight bytes at a time and returns a multiple of 8 bytes. decrypt reverses
 * the chain with loadNextBlock, strips header and padding, and checks the zero tail. All working
 * state sits in fields that each call resets, so an instance serves one call at a time.
 */
package com.tencent.mtt.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * <util>
 * <summary>
 * Tea算法
 * 可逆加密
 * </summary>
 */
public class TeaCipher {
    /**
     * Result buffer: ciphertext during encrypt, recovered plaintext during decrypt.
     */
    private byte[] output;
    /**
     * Plaintext block being assembled by encrypt; processBlock chains and encrypts it once all
     * eight bytes are set.
     */
    private byte[] block;
    /**
     * In both directions, holds the previous block's pre-encryption value (plaintext XOR earlier
     * ciphertext); encrypt sets it to zeros before the first block.
     */
    private byte[] prevCipher;

    /**
     * Next byte index in the current 8-byte block; reaching 8 triggers processBlock or
     * loadNextBlock.
     */
    private int blockPos;
    private int prevOffset;
    /**
     * Offset of the next 8-byte ciphertext block to write in encrypt or to read in decrypt.
     */
    private int outOffset;
    /**
     * Counts the two random bytes, then the seven zero bytes, while the padding loops run.
     */
    private int padCount;

    /**
     * True until processBlock first runs; selects the zero prevCipher instead of output as the
     * chaining operand.
     */
    private boolean firstBlock = true;
    private Random random = new SecureRandom();

    /**
     * Read as four big-endian 32-bit words; a key shorter than 16 bytes throws on indexing.
     */
    private byte[] key;

    /**
     * Ciphertext bytes already decrypted; loadNextBlock stops loading once this reaches len.
     */
    private int dataProcessed;

    /**
     * Reads up to eight bytes from sPos as a big-endian number. The callers in this class pass len
     * 4, giving an unsigned 32-bit value: bytes 01 02 03 04 become 0x01020304.
     */
    public static long bytesToLong(byte[] bArray, int sPos, int len) {
        long mask = 0L;
        int i;
        if (len > 8) {
            i = sPos + 8;
        } else
            i = sPos + len;

        for (; sPos < i; ++sPos)
            mask = mask << 8 | bArray[sPos] & 255;

        // With len up to 4 the upper half of mask is zero, so the result equals mask.
        return (0xffffffffL & mask) | (mask >>> 32);
    }

    /**
     * Returns the plaintext, or null in four cases: the length is invalid, the header leaves no
     * room for data, a block fails to decrypt, or the trailing bytes are not zero.
     */
    public byte[] decrypt(byte[] data, int sPos, int len, byte[] k) {
        this.prevOffset = 0;

        this.outOffset = 0;

        this.key = k;

        // Zero buffer XORed with block 0, matching the zero chaining value encrypt used; data
        // replaces it after the first load.
        byte[] newbuf = new byte[sPos + 8];

        // Valid input is whole blocks and at least two of them, since the header, two random bytes
        // and seven zeros already take ten bytes.
        if (len % 8 != 0) {
            return null;
        } else if (len < 16) {
            return null;
        }

        // Block 0 was chained with zeros, so decrypting it alone gives its plaintext, whose first
        // byte carries the pad count.
        prevCipher = decryptBlock(data, sPos);

        this.blockPos = (7 & prevCipher[0]);

        // Plaintext length is len minus the header byte, the pad bytes, two random bytes and seven
        // zeros: len 16 with pad count 1 gives 16 - 2 - 2 - 7 = 5.
        int count = len - (1 + this.blockPos) - 2 - 7;

        if (count < 0) {
            return null;
        } else {

            for (int i = sPos; i < newbuf.length; ++i)
                newbuf[i] = 0;

            this.output = new byte[count];
            this.prevOffset = 0;

            // Block 0 is consumed, so reading and progress both resume at offset 8.
            this.outOffset = 8;
            this.dataProcessed = 8;

            // Skip the header byte and its pad bytes; pad count 1 puts blockPos at 2.
            this.blockPos += 1;

            this.padCount = 1;
            while (true) {

                // Step over the two random bytes, loading the next block if they cross into it.
                if (this.padCount <= 2) {

                    if (this.blockPos < 8) {
                        this.blockPos += 1;
                        this.padCount += 1;

                    }
                    if (this.blockPos == 8) {
                        byte buf[] = data;
                        if (!loadNextBlock(buf, sPos, len))
                            return null;
                        newbuf = buf;
                    }

                } else {
                    int i = 0;
                    // Each plaintext byte is the decrypted byte XOR the matching byte of the
                    // previous ciphertext block (zeros for block 0).
                    while (count != 0) {
                        if (this.blockPos < 8) {
                            this.output[i] = (byte) (prevCipher[this.blockPos] ^ newbuf[this.prevOffset
                                    + sPos + this.blockPos]);
                            i += 1;
                            count -= 1;
                            this.blockPos += 1;
                        }
                        if (this.blockPos == 8) {
                            // Records the finished block's offset as the chaining operand before
                            // loadNextBlock advances outOffset.
                            this.prevOffset = this.outOffset - 8;
                            byte buf[] = data;
                            if (!loadNextBlock(buf, sPos, len)) {
                                return null;
                            }
                            newbuf = buf;
                        }
                    }
                    this.padCount = 1;
                    while (true) {

                        // The seven bytes after the data must decrypt to zero; any other byte
                        // rejects the whole result with null.
                        if (this.padCount <= 7) {
                            if (this.blockPos < 8) {

                                if ((prevCipher[this.blockPos] ^ newbuf[this.prevOffset
                                        + sPos + this.blockPos]) != 0) {
                                    return null;
                                }
                                this.blockPos += 1;

                            }
                            byte buf[];
                            if (this.blockPos == 8) {
                                this.prevOffset = this.outOffset;

                                buf = data;
                                if (!loadNextBlock(buf, sPos, len))
                                    return null;
                                newbuf = buf;

                            }
                            this.padCount += 1;
                            continue;
                        } else {
                            break;
                        }
                    }
                    return this.output;
                }
            }

        }
    }

    public byte[] decrypt(byte[] bArray, int len, byte[] k) {
        return decrypt(bArray, 0, len, k);
    }

    /**
     * Returns 10 + len + pad bytes, where pad (0 to 7) rounds the total up to a multiple of 8.
     */
    public byte[] encrypt(byte[] bArray, int sPos, int len, byte[] k) {
        this.block = new byte[8];
        this.prevCipher = new byte[8];
        this.blockPos = 1;
        this.padCount = 0;
        this.prevOffset = 0;
        this.outOffset = 0;
        this.key = k;

        this.firstBlock = true;

        // For len 5, (10 + 5) % 8 = 7 gives pad 1 and 16 output bytes; len 6 gives 16 % 8 = 0 and
        // no pad.
        this.blockPos = (10 + len) % 8;

        if (this.blockPos != 0) {
            this.blockPos = 8 - this.blockPos;
        }

        this.output = new byte[10 + len + this.blockPos];

        // Five random high bits plus the pad count in the low three bits, which decrypt reads back
        // with 7 & byte.
        this.block[0] = (byte) (nextRandomByte() & 248 | this.blockPos);

        for (int i = 1; i <= this.blockPos; ++i)
            this.block[i] = (byte) (nextRandomByte() & 255);

        this.blockPos += 1;
        for (int i = 0; i < 8; ++i) {
            // Zero chaining value for the first block.
            this.prevCipher[i] = 0;
        }
        this.padCount = 1;
        while (true) {
            if (this.padCount <= 2) {
                if (this.blockPos < 8) {
                    this.block[(this.blockPos++)] = (byte) (nextRandomByte() & 255);

                    this.padCount += 1;
                }
            } else {
                break;
            }
            if (this.blockPos == 8) {
                processBlock();
            }
        }
        while (true) {
            if (len <= 0) {
                break;
            }
            if (this.blockPos < 8) {
                this.block[(this.blockPos++)] = bArray[(sPos++)];

                len -= 1;
            }
            if (this.blockPos == 8) {
                processBlock();
            }

        }
        // Seven zeros end the input; because the total is a multiple of 8, the last zero always
        // completes the final block.
        this.padCount = 1;
        while (true) {
            if (this.padCount <= 7) {
                if (this.blockPos < 8) {
                    this.block[(this.blockPos++)] = 0;
                    this.padCount += 1;
                }
            } else {
                break;
            }
            if (this.blockPos == 8) {
                processBlock();
            }
        }

        return this.output;
    }

    public byte[] encrypt(byte[] bArray, byte[] k) {
        return encrypt(bArray, 0, bArray.length, k);
    }

    /**
     * Runs 16 rounds over two big-endian 32-bit halves. Each round adds delta to midK and updates
     * each half from key-mixed shifts of the other, with & mask keeping values at 32 bits.
     */
    private byte[] encryptBlock(byte[] bArray) {
        byte[] ret = null;
        try {
            long k = 16L;
            long mask = 4294967295L;
            long v0 = bytesToLong(bArray, 0, 4);
            long v1 = bytesToLong(bArray, 4, 4);
            long k0 = bytesToLong(this.key, 0, 4);
            long k1 = bytesToLong(this.key, 4, 4);
            long k2 = bytesToLong(this.key, 8, 4);
            long k3 = bytesToLong(this.key, 12, 4);

            long midK = 0L;
            long delta = ~0x61c88646L & 0xffffffffL;

            while (true) {
                if (k <= 0L)
                    break;

                k -= 1L;
                midK = midK + delta & mask;

                v0 = v0 + ((v1 << 4L) + k0 ^ v1 + midK ^ (v1 >>> 5L) + k1) & mask;
                v1 = v1 + ((v0 << 4L) + k2 ^ v0 + midK ^ (v0 >>> 5L) + k3) & mask;

            }
            ByteArrayOutputStream bOs = new ByteArrayOutputStream(8);
            DataOutputStream oStream = new DataOutputStream(bOs);
            // The int casts and writeInt store the low 32 bits big-endian, the order bytesToLong
            // reads.
            oStream.writeInt((int) v0);
            oStream.writeInt((int) v1);
            oStream.close();
            ret = bOs.toByteArray();
        } catch (IOException e) {

        }
        return ret;
    }

    /**
     * Inverts encryptBlock for the 8 bytes at offset len: it undoes v1 before v0 and subtracts
     * delta after each round.
     */
    private byte[] decryptBlock(byte[] bArray, int len) {
        byte[] ret = null;
        try {
            long k = 16L;
            long mask = 4294967295L;
            long v0 = bytesToLong(bArray, len, 4);
            long v1 = bytesToLong(bArray, len + 4, 4);
            long k0 = bytesToLong(this.key, 0, 4);
            long k1 = bytesToLong(this.key, 4, 4);
            long k2 = bytesToLong(this.key, 8, 4);
            long k3 = bytesToLong(this.key, 12, 4);

            // delta * 16, truncated to 32 bits
            long midK = ~0x1c88646fL & 0xffffffffL;
            long delta = ~0x61c88646L & 0xffffffffL;

            while (true) {
                if (k <= 0L)
                    break;
                k -= 1L;
                v1 = v1 - ((v0 << 4L) + k2 ^ v0 + midK ^ (v0 >>> 5L) + k3) & mask;
                v0 = v0 - ((v1 << 4L) + k0 ^ v1 + midK ^ (v1 >>> 5L) + k1) & mask;
                midK = midK - delta & mask;

            }
            ByteArrayOutputStream bOs = new ByteArrayOutputStream(8);
            DataOutputStream oStream = new DataOutputStream(bOs);
            oStream.writeInt((int) v0);
            oStream.writeInt((int) v1);
            oStream.close();
            ret = bOs.toByteArray();
        } catch (IOException e) {

        }

        return ret;
    }

    private byte[] decryptBlockAtZero(byte[] bArray) {
        return decryptBlock(bArray, 0);
    }

    /**
     * Chains the filled block with the previous ciphertext, encrypts it, XORs the result with the
     * previous pre-encryption value, then saves this block's pre-encryption value in prevCipher.
     */
    private void processBlock() {
        for (this.blockPos = 0; this.blockPos < 8; ++this.blockPos) {
            if (this.firstBlock)
                this.block[this.blockPos] = (byte) (this.block[this.blockPos] ^ this.prevCipher[this.blockPos]);
            else
                this.block[this.blockPos] = (byte) (this.block[this.blockPos] ^ this.output[this.prevOffset
                        + this.blockPos]);
        }
        System.arraycopy(encryptBlock(this.block), 0, this.output, this.outOffset, 8);

        for (this.blockPos = 0; this.blockPos < 8; ++this.blockPos) {
            this.output[this.outOffset + this.blockPos] = (byte) (this.output[this.outOffset + this.blockPos]
                    ^ this.prevCipher[this.blockPos]);
        }
        System.arraycopy(this.block, 0, this.prevCipher, 0, 8);

        this.prevOffset = this.outOffset;
        this.outOffset += 8;
        this.blockPos = 0;
        this.firstBlock = false;
    }

    /**
     * XORs the next ciphertext block at outOffset into prevCipher and decrypts it, giving that
     * block's pre-encryption value; returns false only if decryptBlock returned null.
     */
    private boolean loadNextBlock(byte[] bArray, int sPos, int len) {
        for (this.blockPos = 0; this.blockPos < 8; ++this.blockPos) {
            // Past the end of the ciphertext nothing is loaded and true is returned, so the
            // zero-tail loop can finish on the last block.
            if (this.dataProcessed + this.blockPos >= len)
                return true;
            this.prevCipher[this.blockPos] = (byte) (this.prevCipher[this.blockPos] ^ bArray[(this.outOffset
                    + sPos + this.blockPos)]);
        }
        prevCipher = decryptBlockAtZero(prevCipher);

        if (prevCipher == null) {
            return false;
        }

        this.dataProcessed += 8;
        this.outOffset += 8;
        this.blockPos = 0;

        return true;
    }

    /**
     * Returns a full random int; callers keep its low byte, or that byte's five high bits for the
     * header.
     */
    private int nextRandomByte() {
        return this.random.nextInt();
    }

}
