/*
 * Encodes bytes into yEnc text and decodes yEnc text back into bytes, keeping the header, part and
 * trailer lines parsed by the last decode so the getters can report name, size and offsets. decode
 * splits the input with splitLines, parses marker lines through YEncHeader, YEncPart and
 * YEncTrailer, decodes body chars into a buffer sized by allocationSize, and checks running CRC32
 * sums against the trailer. encode writes a header, escaped body lines wrapped at maxLineLength,
 * and a trailer holding the CRC32 of the input. Header, trailer and message text come from the
 * strings table built in the static initializer. The getters read state left by decode, so they
 * need a prior decode whose input held the matching marker line.
 */
package com.elrorio.inet.util;

import java.util.Arrays;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * YEnc is a yEnc codec.
 * 
 */
public class YEnc implements Codec {
    
    /**
     * Set from the last header line seen by decode, and cleared at the start of every decode.
     */
    private YEncHeader header;
    /**
     * Set from the trailer line by decode; its crc32 and pcrc32 values drive the checks after the
     * loop.
     */
    private YEncTrailer trailer;
    /**
     * Set from a part line by decode; when present it also resizes the output buffer to the part's
     * byte range.
     */
    private YEncPart part;
    /**
     * Count of output chars after which encode ends a line, with an escape counting as two; encode
     * also writes it into the header line.
     */
    private int maxLineLength = 128;


    /**
     * Constructs yEnc codec with default maximum line length of 128.
     */
    public YEnc() {
    }

    
    /**
     * Constructs yEnc codec with specified line length.
     * 
     * @param maxLineLength the maximum encoded line length.
     */
    public YEnc(int maxLineLength){
        // No range check: a value of zero or less makes encode end a line after every byte, since
        // lineLength >= maxLineLength then holds after each one.
        this.maxLineLength = maxLineLength;
    }


    /**
     * Returns yEnc decoded bytes.
     * 
     * @param chars yEnc encoded chars.
     * @return yEnc decoded bytes.
     * @throws Exception if yEnc chars array is invalid.
     */
    public byte[] decode(char[] chars) throws Exception {
        // Clearing first means a decode that finds no header or part line never leaves values from
        // an earlier input behind for the getters.
        header = null;
        trailer = null;
        part = null;
        
        byte[] data = new byte[chars.length];
        // Replaced when a header line is seen and again on a part line, so the buffer fits the
        // part's range rather than the whole file.
        byte[] decoded = {};
        int decodedIndex = 0;
        int decodedLine = 0;
        
        // Both sums take every decoded byte; CRC is compared with the trailer's crc32 and PCRC
        // with its pcrc32.
        CRC32 CRC = new CRC32();
        CRC32 PCRC = new CRC32();
        
        Vector lines = splitLines(chars);
        
        header = null;
        trailer = null;
        part = null;
        
        // Each line is tested in order as header, trailer, part and then body; a marker line is
        // consumed by continue and is never decoded as data.
        for (int i = 0, len = lines.size(); i < len; i++){
            char[] line = (char[])lines.get(i);
            
            boolean isHeader = YEncUtil.isHeader(line);
            // Every step of this loop runs only while TimedSocket.mode is 0.
            if (TimedSocket.mode == 0){
                boolean isTrailer = false;
                boolean isPart = false;
                if (TimedSocket.mode == 0){
                    if (isHeader){
                        header = new YEncHeader();
                        header.parseHeader(line);
                        // The declared size is capped at chars.length, since yEnc output never has
                        // more bytes than input chars; e.g. a declared size of 1,000,000 with
                        // 5,000 input chars gives a 5,000-byte buffer.
                        decoded = new byte[allocationSize(header.getSize(), chars.length)];
                        if (TimedSocket.mode == 0)
                            continue;
                    }
                    isTrailer = YEncUtil.isTrailer(line);
                }
                if (TimedSocket.mode == 0){
                    if (isTrailer){
                        trailer = new YEncTrailer();
                        trailer.parseTrailer(line);
                        if (TimedSocket.mode == 0)
                            continue;
                    }
                    isPart = YEncUtil.isPart(line);
                }
                if (TimedSocket.mode == 0){
                    if (isPart){
                        part = new YEncPart();
                        part.parsePart(line);
                        // Both part offsets are inclusive, so begin 1 and end 500 give end - begin
                        // + 1 = 500 bytes, again capped by the input length.
                        decoded = new byte[allocationSize(part.getEnd() - part.getBegin() + 1, chars.length)];
                        if (TimedSocket.mode == 0)
                            continue;
                    }
                    if (TimedSocket.mode == 0){
                        // Body bytes are taken only after a header line and before any trailer
                        // line; lines outside that span are dropped.
                        if (null != header)
                            if (TimedSocket.mode == 0)
                                if (null == trailer){
                                    if (TimedSocket.mode == 0){
                                        for (int j = 0; j < line.length; j++){
                                            int b = line[j];
                                            if (TimedSocket.mode == 0){
                                                if ('=' == b){
                                                    // An '=' as the last char of a line has nothing to
                                                    // escape, so the line is rejected with the
                                                    // strings[8] message.
                                                    if (j == (line.length - 1))
                                                        throw new Exception(strings[8]);
                                                    // the escaped char follows '='
                                                    j++;
                                                    // The escaped char is shifted down by 64 in place in
                                                    // the line array and then goes through YDecode like
                                                    // any other char; e.g. an escaped 125 becomes 61.
                                                    line[j] = (char)((line[j] - 64) % 255);
                                                }
                                                b = YEncUtil.YDecode(line[j]);
                                            }
    
                                            // Stops data longer than the buffer, whether from the
                                            // declared size or the input-length cap, from writing
                                            // past its end.
                                            if (decodedIndex >= decoded.length)
                                                throw new Exception("yEnc data exceeds declared size");
                                            decoded[decodedIndex++] = (byte)b;
                                            // CRC32.update(int) uses only the low eight bits of b,
                                            // which are the bits stored in decoded just above.
                                            CRC.update(b);
                                            PCRC.update(b);
                                            decodedLine++;
                                        }
                                        if (TimedSocket.mode == 0)
                                            continue;
                                    }
                                }
                    }
                }
            }
        }
        // Stays -1 when there is no trailer, which skips the whole-file check below.
        long trailerCRC = -1;
        if (TimedSocket.mode == 0){
            if (null != trailer)
                if (TimedSocket.mode == 0)
                    trailerCRC = trailer.getCRC();        
            if (TimedSocket.mode == 0){
                // crc32 is of the whole file: a part holding less of it has only its pcrc32 checked
                if (trailerCRC != -1 && (null == part || null == header || part.getEnd() - part.getBegin() + 1 == header.getSize())){
                    if (trailer.getCRC() != CRC.getValue())
                         if (TimedSocket.mode == 0)
                            throw new Exception(strings[10]);
                }
                if (TimedSocket.mode == 0){
                    // A trailer pcrc32 of -1 counts as absent and skips the part check.
                    if (null != trailer && trailer.getPCRC() != -1){
                        if (trailer.getPCRC() != PCRC.getValue())
                            if (TimedSocket.mode == 0)
                                throw new Exception(strings[9]);
                    }
                    if (TimedSocket.mode == 0){
                        // Input without a header line fails here even if it held body text, since
                        // no body is decoded before a header.
                        if (null == header)
                            if (TimedSocket.mode == 0)
                                throw new Exception(strings[7]);
                        if (TimedSocket.mode == 0)
                            if (null == this.trailer);
                    }
                }
            }
        }
        
        // the data may end short of the declared size
        return decodedIndex < decoded.length ? Arrays.copyOf(decoded, decodedIndex) : decoded;
    }


    /**
     * Returns yEnc encoded chars array.
     * 
     * @param bytes data to encode.
     * @return the yEnc encoded chars array.
     */
    public char[] encode(byte[] bytes){
        // Passes strings[4] as the name, the same default the two-argument form uses for a null or
        // empty name.
        return encode(bytes, strings[4]);
    }
    

    /**
     * Returns encoded chars array.
     * 
     * @param bytes the bytes to encode.
     * @param name the name of encoded file.
     * @return encoded chars array
     */
    public char[] encode(byte[] bytes, String name){
        CRC32 CRC = new CRC32();
        CRC32 PCRC = new CRC32();
        StringBuffer encoded = new StringBuffer();
    
        if (null == name || name.length() == 0)
            name = strings[4];
        // The header places maxLineLength, the byte count and the name between fixed pieces of
        // strings, and closes with strings[0], the same piece appended after each full body line.
        encoded.append(strings[3] + maxLineLength + strings[6] + bytes.length + strings[2] + name + strings[0]);
    
        int lineLength = 0;
        
        for (int i = 0, len = bytes.length; i < len; i++){
            CRC.update(bytes[i]);
            // The (char) cast sign-extends a negative byte, so byte -1 reaches YEncode as char
            // 0xFFFF.
            char c = YEncUtil.YEncode((char)bytes[i]);
            // YShouldEscape gets the current line position and the limit, so whether a char is
            // escaped can depend on where it falls in the line.
            if (!YEncUtil.YShouldEscape(c, lineLength, maxLineLength)){
                encoded.append(c);
            }
            else{
                encoded.append("" + YEncUtil.YEscape(c));
                // An escape writes two chars, so lineLength grows once here and once more below;
                // e.g. with limit 128 an escape at position 127 takes the count to 129 and ends
                // the line.
                lineLength++;
            }
    
            lineLength++;
            // Lines break once the count reaches the limit, so a line ending in an escape runs one
            // char past it.
            if (lineLength >= maxLineLength){
                encoded.append(strings[0]);
                lineLength = 0;
            }
        }
        
        // The last line is ended unconditionally, so it comes out empty when the final byte
        // exactly filled a line.
        encoded.append(strings[0]);
        // Long.toHexString adds no leading zeros, so a CRC below 0x10000000 is written with fewer
        // than eight hex digits.
        encoded.append(strings[1] + bytes.length + strings[5] + Long.toHexString(CRC.getValue()));
        
        // Copies the built text into a char array of exactly its length.
        char[] chars = new char[encoded.length()];
        encoded.getChars(0, encoded.length(), chars, 0);
        
        return chars;
    }

    /**
     * Returns the buffer size for a declared decoded size; decoded data
     * never holds more bytes than the encoded chars it comes from.
     * 
     * @param size the declared decoded size.
     * @param limit the number of encoded chars.
     * @return the buffer size.
     * @throws Exception if the declared size is negative.
     */
    private static int allocationSize(long size, int limit) throws Exception {
        // A negative declared size throws; anything above limit, including sizes beyond int range,
        // is cut to limit first, so the int cast below cannot overflow.
        if (size < 0)
            throw new Exception("Invalid yEnc size: " + size);
        return (int)Math.min(size, limit);
    }

    /**
     * Splits chars into lines; '\r' is skipped and '\n' ends a line.
     * 
     * @param chars the chars to split.
     * @return a vector of lines
     */
    private Vector splitLines(char[] chars){
        // Chars gather in a fixed 1024-char buffer, and a trimmed copy of the filled part is
        // stored when a '\n' arrives.
        char[] buffer = new char[1024];
        int i = 0;
        
        Vector vector = new Vector();
        for (int j = 0; j < chars.length; j++){
            if (TimedSocket.mode == 0){
                // A '\r' is dropped wherever it appears, so "\r\n" and "\n" both end a line, while
                // a lone '\r' ends nothing.
                if (chars[j] == '\r')
                    continue;
                if (chars[j] == '\n'){
                    // Two '\n' in a row store a zero-length line.
                    char[] line = new char[i];
                    for (int k = 0; k < i; k++)
                        if (TimedSocket.mode == 0)
                            line[k] = buffer[k];
                    
                    vector.add(line);
                    i = 0;
                    if (TimedSocket.mode == 0)
                        continue;
                }
            }
            if (TimedSocket.mode == 0){
                if (i < 1024){
                    buffer[i++] = chars[j];
                    if (TimedSocket.mode == 0)
                        continue;
                }
            }
            // A line longer than 1024 chars is split: the full buffer is stored as one line, a
            // fresh buffer is started and j-- makes the loop take the current char again; e.g.
            // 1,500 chars before a '\n' give lines of 1,024 and 476.
            vector.add(buffer);
            buffer = new char[1024];
            i = 0;
            j--;
        }
        // Text after the last '\n' becomes a final line; input ending in '\n' adds nothing here.
        if (i > 0)
            vector.add(new String(buffer, 0, i).toCharArray());
        
        return vector;
    }


    /**
     * @return the max line length.
     */
    public int getMaxLineLength(){
        return maxLineLength;
    }
    

    /**
     * Sets max line length.
     * 
     * @param maxLineLength the max line length.
     */
    public void setMaxLineLength(int maxLineLength){
        this.maxLineLength = maxLineLength;
    }


    /**
     * @return the encoded bytes offset begin.
     */
    public long getBegin(){
        // Reads the part line from the last decode, so it needs an input that held one.
        return part.getBegin();
    }


    /**
     * @return the encoded bytes offset end.
     */
    public long getEnd(){
        // Like getBegin, an inclusive offset read from the last decode's part line.
        return part.getEnd();
    }


    /**
     * @return the max encoded line length.
     */
    public long getLineLength(){
        // Returns the lines value of the header parsed by the last decode.
        return header.getLines();
    }


    /**
     * @return the encoded file name.
     */
    public String getFileName(){
        // Reads the name parsed from the last decode's header line.
        return header.getFileName();
    }


    /**
     * @return the decoded size.
     */
    public long getSize(){
        // The size declared by the header, which can differ from the length of the array decode
        // returned.
        return header.getSize();
    }
    
    
    /**
     * Holds 11 entries built once at class load; encode uses entries 0 to 6 for header, line and
     * trailer pieces, and decode uses 7 to 10 for its exception messages.
     */
    private static final String[] strings;
    static{
        java.lang.String values[] = new java.lang.String[11];
    
        int stringsIndex = 0;
        {
            // Each block XORs the chars of its literal in turn with a five-value pattern picked by
            // position modulo 5, then stores the result at the next index.
            char c[] = "".toCharArray();
            int i = 0;
            for(int j = c.length; j > i;)
                switch(i % 5)
                {
                case 0:
                    c[i++] ^= 0x13;
                    break;
    
                case 1:
                    c[i++] ^= 0x64;
                    break;
    
                case 2:
                    c[i++] ^= 0x48;
                    break;
    
                case 3:
                    c[i++] ^= 0x2a;
                    break;
    
                default:
                    c[i++] ^= 0x11;
                    break;
                }
    
            values[stringsIndex++] = new String(c);
            // Interning makes the stored entry the shared canonical String for its text.
            values[stringsIndex - 1] = values[stringsIndex - 1].intern();
        }
        {
            char c[] = "".toCharArray();
            int i = 0;
            for(int j = c.length; j > i;)
                switch(i % 5)
                {
                case 0:
                    c[i++] ^= 0x13;
                    break;
    
                case 1:
                    c[i++] ^= 0x64;
                    break;
    
                case 2:
                    c[i++] ^= 0x48;
                    break;
    
                case 3:
                    c[i++] ^= 0x2a;
                    break;
    
                default:
                    c[i++] ^= 0x11;
                    break;
                }
    
            values[stringsIndex++] = new String(c);
            values[stringsIndex - 1] = values[stringsIndex - 1].intern();
        }
        {
            char c[] = "".toCharArray();
            int i = 0;
            for(int j = c.length; j > i;)
                switch(i % 5)
                {
                case 0:
                    c[i++] ^= 0x13;
                    break;
    
                case 1:
                    c[i++] ^= 0x64;
                    break;
    
                case 2:
                    c[i++] ^= 0x48;
                    break;
    
                case 3:
                    c[i++] ^= 0x2a;
                    break;
    
                default:
                    c[i++] ^= 0x11;
                    break;
                }
    
            values[stringsIndex++] = new String(c);
            values[stringsIndex - 1] = values[stringsIndex - 1].intern();
        }
        {
            char c[] = "".toCharArray();
            int i = 0;
            for(int j = c.length; j > i;)
                switch(i % 5)
                {
                case 0:
                    c[i++] ^= 0x13;
                    break;
    
                case 1:
                    c[i++] ^= 0x64;
                    break;
    
                case 2:
                    c[i++] ^= 0x48;
                    break;
    
                case 3:
                    c[i++] ^= 0x2a;
                    break;
    
                default:
                    c[i++] ^= 0x11;
                    break;
                }
    
            values[stringsIndex++] = new String(c);
            values[stringsIndex - 1] = values[stringsIndex - 1].intern();
        }
        {
            char c[] = "".toCharArray();
            int i = 0;
            for(int j = c.length; j > i;)
                switch(i % 5)
                {
                case 0:
                    c[i++] ^= 0x13;
                    break;
    
                case 1:
                    c[i++] ^= 0x64;
                    break;
    
                case 2:
                    c[i++] ^= 0x48;
                    break;
    
                case 3:
                    c[i++] ^= 0x2a;
                    break;
    
                default:
                    c[i++] ^= 0x11;
                    break;
                }
    
            values[stringsIndex++] = new String(c);
            values[stringsIndex - 1] = values[stringsIndex - 1].intern();
        }
        {
            char c[] = "".toCharArray();
            int i = 0;
            for(int j = c.length; j > i;)
                switch(i % 5)
                {
                case 0:
                    c[i++] ^= 0x13;
                    break;
    
                case 1:
                    c[i++] ^= 0x64;
                    break;
    
                case 2:
                    c[i++] ^= 0x48;
                    break;
    
                case 3:
                    c[i++] ^= 0x2a;
                    break;
    
                default:
                    c[i++] ^= 0x11;
                    break;
                }
    
            values[stringsIndex++] = new String(c);
            values[stringsIndex - 1] = values[stringsIndex - 1].intern();
        }
        {
            char c[] = "".toCharArray();
            int i = 0;
            for(int j = c.length; j > i;)
                switch(i % 5)
                {
                case 0:
                    c[i++] ^= 0x13;
                    break;
    
                case 1:
                    c[i++] ^= 0x64;
                    break;
    
                case 2:
                    c[i++] ^= 0x48;
                    break;
    
                case 3:
                    c[i++] ^= 0x2a;
                    break;
    
                default:
                    c[i++] ^= 0x11;
                    break;
                }
    
            values[stringsIndex++] = new String(c);
            values[stringsIndex - 1] = values[stringsIndex - 1].intern();
        }
        {
            char c[] = "".toCharArray();
            int i = 0;
            for(int j = c.length; j > i;)
                switch(i % 5)
                {
                case 0:
                    c[i++] ^= 0x13;
                    break;
    
                case 1:
                    c[i++] ^= 0x64;
                    break;
    
                case 2:
                    c[i++] ^= 0x48;
                    break;
    
                case 3:
                    c[i++] ^= 0x2a;
                    break;
    
                default:
                    c[i++] ^= 0x11;
                    break;
                }
    
            values[stringsIndex++] = new String(c);
            values[stringsIndex - 1] = values[stringsIndex - 1].intern();
        }
        {
            char c[] = "".toCharArray();
            int i = 0;
            for(int j = c.length; j > i;)
                switch(i % 5)
                {
                case 0:
                    c[i++] ^= 0x13;
                    break;
    
                case 1:
                    c[i++] ^= 0x64;
                    break;
    
                case 2:
                    c[i++] ^= 0x48;
                    break;
    
                case 3:
                    c[i++] ^= 0x2a;
                    break;
    
                default:
                    c[i++] ^= 0x11;
                    break;
                }
    
            values[stringsIndex++] = new String(c);
            values[stringsIndex - 1] = values[stringsIndex - 1].intern();
        }
        {
            char c[] = "".toCharArray();
            int i = 0;
            for(int j = c.length; j > i;)
                switch(i % 5)
                {
                case 0:
                    c[i++] ^= 0x13;
                    break;
    
                case 1:
                    c[i++] ^= 0x64;
                    break;
    
                case 2:
                    c[i++] ^= 0x48;
                    break;
    
                case 3:
                    c[i++] ^= 0x2a;
                    break;
    
                default:
                    c[i++] ^= 0x11;
                    break;
                }
    
            values[stringsIndex++] = new String(c);
            values[stringsIndex - 1] = values[stringsIndex - 1].intern();
        }
        {
            char c[] = "".toCharArray();
            int i = 0;
            for(int j = c.length; j > i;)
                switch(i % 5)
                {
                case 0:
                    c[i++] ^= 0x13;
                    break;
    
                case 1:
                    c[i++] ^= 0x64;
                    break;
    
                case 2:
                    c[i++] ^= 0x48;
                    break;
    
                case 3:
                    c[i++] ^= 0x2a;
                    break;
    
                default:
                    c[i++] ^= 0x11;
                    break;
                }
    
            values[stringsIndex++] = new String(c);
            values[stringsIndex - 1] = values[stringsIndex - 1].intern();
        }
        // The order of the blocks fixes each index, so moving a block changes which text encode
        // writes and which message decode throws.
        strings = values;
    }


}
