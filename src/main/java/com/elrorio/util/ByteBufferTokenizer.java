/*
 * Walks a ByteBuffer from position onward. Each call finds the nearest delimiter, returns the
 * bytes before it and moves position past it. hasMoreElements and nextElement wrap nextBuffer for
 * Enumeration use. The tokenizer keeps state, so each instance serves a single pass in order.
 */
package com.elrorio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a {@link ByteBuffer} into tokens at a delimiter, like
 * <code>java.util.StringTokenizer</code> does for strings. Empty tokens are kept
 * (two delimiters in a row give an empty token); a delimiter at the very end
 * gives no empty last token.
 */
public class ByteBufferTokenizer implements Enumeration
{
    private ByteBuffer buffer;
    private byte[] delimiter;
    private boolean complete;
    /**
     * Index of the first byte not yet returned. Reaching the buffer length ends the tokens, which
     * is why a trailing delimiter yields no empty token.
     */
    private int position = 0;

    /**
     * Creates a tokenizer that splits at any one of the delimiter bytes.
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter)
    {
        this(buffer, delimiter, false);
    }

    /**
     * Creates a tokenizer.
     *
     * @param complete true to split at the whole delimiter sequence, false to split at any one of its bytes
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean complete)
    {
        this.buffer = buffer;
        this.delimiter = delimiter;
        this.complete = complete;
    }

    /**
     * Creates a tokenizer.
     *
     * @param complete true to split at the whole delimiter sequence, false to split at any one of its bytes
     * @param returnDelimiters whether to return the delimiters as tokens; every caller passes false, and
     *        the delimiters are always dropped
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean complete, boolean returnDelimiters)
    {
        this(buffer, delimiter, complete);
    }

    public boolean hasMoreElements()
    {
        return position < buffer.length();
    }

    public Object nextElement()
    {
        if (!hasMoreElements())
            throw new NoSuchElementException();
        return nextBuffer();
    }

    /**
     * Returns the next token; an empty buffer when no token is left.
     */
    public ByteBuffer nextBuffer()
    {
        int length = buffer.length();
        if (position >= length)
            return new ByteBuffer();

        // where the next delimiter starts, and how long it is
        int start = -1;
        int size = 0;
        if (complete)
        {
            // An empty delimiter never matches, so the rest of the buffer becomes one token.
            if (delimiter.length > 0)
                start = buffer.indexOf(delimiter, position);
            size = delimiter.length;
        }
        else
        {
            for (int j = 0; j < delimiter.length; j++)
            {
                int index = buffer.indexOf(delimiter[j], position);
                // Keeps the smallest index: with the delimiters ',' and ';' over "a;b,c", the
                // first token ends at the ';' at index 1.
                if (index != -1 && (start == -1 || index < start))
                    start = index;
            }
            size = 1;
        }

        if (start == -1)
        {
            ByteBuffer token = buffer.getBuffer(position);
            position = length;
            return token;
        }
        ByteBuffer token = buffer.getBuffer(position, start);
        // size skips the whole sequence in complete mode and one byte otherwise. For "a,,b," split
        // at ',', this gives "a", "", "b", and then position equals length.
        position = start + size;
        return token;
    }
}
