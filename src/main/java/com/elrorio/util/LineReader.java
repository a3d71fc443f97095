package com.elrorio.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
* Reads in text data from an input stream line-by-line
*/
public class LineReader extends FilterInputStream
{
    private char[] delim = { '\r', '\n' };
    private boolean hasDelimiter = false;
    private boolean endOfStream = false;
        
    /**
     * Public constructor
     *
     * @param in input stream to read from
     */
    public LineReader(InputStream in)
    {
        super(in);
    }
    
    /**
     * Public constructor
     *
     * @param in input stream to read from
     * @param delim line delimiter
     */
    public LineReader(InputStream in, char[] delim)
    {
        this(in);
        this.delim = delim;
    }
    
    /**
     * Returns whether the end of line was reached due to end of stream or line termination
     */
    public boolean hasDelimiter()
    {
        return hasDelimiter;
    }
    
    /**
     * Returns the next available line of text using the given encoding, or the
     * default platform encoding if none is given; null once the stream has ended
     *
     */
    public String readLine(String encoding) throws IOException
    {
        hasDelimiter = false;        
        int index = 0;
        ByteBuffer byteBuffer = new ByteBuffer();

        if (endOfStream)
            return null;

        while (!endOfStream && !hasDelimiter)
        {
            int newbyte = in.read();
            if (newbyte == -1)
            {
                endOfStream = true;
                break;
            }
                
            byteBuffer.append((byte) newbyte);
                
            if (newbyte == delim[index])
            {
                if (index != delim.length - 1)
                    index++;
                else
                    hasDelimiter = true;
            }
            else
            {
                if (index != 0)
                    index = 0;
            
                if (newbyte == delim[index])
                    index++;
            }
        }
        
        byte[] bytes;

        if (endOfStream && byteBuffer.length() == 0)
            return null;

        if (hasDelimiter)
        {
            bytes = new byte[byteBuffer.length() - delim.length];
        }
        else
        {
            bytes = new byte[byteBuffer.length()];
        }
        
        System.arraycopy(byteBuffer.toByteArray(), 0, bytes, 0, bytes.length);
        
        return encoding != null ? new String(bytes, encoding) : new String(bytes);
    }
    
    /**
     * Returns the next available line of text using the default platform encoding
     *
     */
    public String readLine() throws IOException
    {
        return readLine(null);
    }    
}
