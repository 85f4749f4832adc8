/*
 * Base for block codecs that turn input bytes into encoded output: a subclass implements process,
 * which consumes input into a CodecContext and writes output into the context's growable buffer
 * through ensureCapacity. transform feeds the whole input once, then calls process again with
 * length -1, and drains what was written with readResults. All per-call state lives in a fresh
 * context, so the codec's own fields are fixed after construction and one instance can serve many
 * calls. getEncodedLength predicts the output size from the same unit, block and line settings.
 */
package com.iflytek.xiot.thirdparty;

import java.util.Arrays;

public abstract class BaseCodec {
    private final int encodedBlockSize;
    protected final int lineLength;
    private final int lineSeparatorSize;
    private final int unitSize;
    @Deprecated
    protected final byte padByte = (byte) 61;
    protected final byte padChar;

    /**
     * Mutable state for one transform call; pos is where the next output byte goes and readPos
     * where reading resumes, so pos - readPos is the unread output.
     */
    static class CodecContext {
        int ibitWorkArea;
        long lbitWorkArea;
        byte[] buffer;
        int pos;
        int readPos;
        boolean eof;
        int currentLinePos;
        int modulus;

        CodecContext() {
        }

        @Override
        public String toString() {
            return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, modulus=%s, pos=%s, readPos=%s]", getClass().getSimpleName(), Arrays.toString(this.buffer), this.currentLinePos, this.eof, this.ibitWorkArea, this.lbitWorkArea, this.modulus, this.pos, this.readPos);
        }
    }

    abstract void process(byte[] input, int offset, int length, CodecContext context);

    protected abstract boolean isValidByte(byte b);

    protected BaseCodec(int unitSize, int encodedBlockSize, int lineLength, int lineSeparatorSize) {
        this(unitSize, encodedBlockSize, lineLength, lineSeparatorSize, (byte) 61);
    }

    protected BaseCodec(int unitSize, int encodedBlockSize, int lineLength, int lineSeparatorSize, byte padding) {
        this.unitSize = unitSize;
        this.encodedBlockSize = encodedBlockSize;
        // Line breaking is on only when both the line length and the separator size are positive;
        // otherwise lineLength stays 0. The length is rounded down to whole encoded blocks, so 75
        // with a block size of 4 gives 72.
        boolean useChunking = lineSeparatorSize > 0 && lineLength > 0;
        int chunkedLineLength = 0;
        if (useChunking) {
            chunkedLineLength = (lineLength / encodedBlockSize) * encodedBlockSize;
        }
        this.lineLength = chunkedLineLength;
        this.lineSeparatorSize = lineSeparatorSize;
        this.padChar = padding;
    }

    protected int getDefaultBufferSize() {
        return 8192;
    }

    private byte[] ensureBuffer(CodecContext context) {
        if (context.buffer == null) {
            context.buffer = new byte[getDefaultBufferSize()];
            context.pos = 0;
            context.readPos = 0;
        } else {
            // Growth doubles the array and keeps pos and readPos, so unread output stays at the
            // same indices.
            byte[] b = new byte[(context.buffer.length * 2)];
            System.arraycopy(context.buffer, 0, b, 0, context.buffer.length);
            context.buffer = b;
        }
        return context.buffer;
    }

    int available(CodecContext context) {
        return context.buffer != null ? context.pos - context.readPos : 0;
    }

    protected byte[] ensureCapacity(int minCapacity, CodecContext context) {
        if (context.buffer == null || context.buffer.length < context.pos + minCapacity) {
            return ensureBuffer(context);
        }
        return context.buffer;
    }

    public byte[] transform(byte[] input, int offset, int length) {
        if (input == null || input.length == 0) {
            return input;
        }
        CodecContext context = new CodecContext();
        process(input, offset, length, context);
        // A second call with length -1 follows the real input, and the result array is sized only
        // after it returns.
        process(input, offset, -1, context);
        byte[] results = new byte[(context.pos - context.readPos)];
        readResults(results, 0, results.length, context);
        return results;
    }

    int readResults(byte[] b, int bPos, int bAvail, CodecContext context) {
        if (context.buffer != null) {
            int len = Math.min(available(context), bAvail);
            System.arraycopy(context.buffer, context.readPos, b, bPos, len);
            context.readPos += len;
            // Once everything written has been read, the buffer is dropped; the next
            // ensureCapacity then allocates a fresh default-size buffer and resets pos and
            // readPos. With no buffer, -1 means eof was reached and 0 means nothing is pending
            // yet.
            if (context.readPos >= context.pos) {
                context.buffer = null;
            }
            return len;
        }
        return context.eof ? -1 : 0;
    }

    public byte[] encode(byte[] pArray) {
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        return transform(pArray, 0, pArray.length);
    }

    protected boolean containsValidData(byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (byte value : arrayOctet) {
            if (this.padChar == value || isValidByte(value)) {
                return true;
            }
        }
        return false;
    }

    public long getEncodedLength(byte[] pArray) {
        // Input is rounded up to whole units: 10 bytes with unit 3 and block 4 gives 4 blocks, 16
        // bytes; a line length of 76 with separator size 2 then adds one separator, 18 in all.
        long len = ((pArray.length + this.unitSize - 1) / this.unitSize) * (long) this.encodedBlockSize;
        int lineLen = this.lineLength;
        if (lineLen > 0) {
            return len + ((lineLen + len - 1) / lineLen) * this.lineSeparatorSize;
        }
        return len;
    }
}
