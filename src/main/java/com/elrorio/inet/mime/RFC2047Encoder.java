/*
 * Converts header text to and from encoded words, with Base64 on the way out and a codec chosen by
 * each word's encoding letter on the way in. encode measures the result of encodeWord against a
 * 75-column budget and, when it does not fit, splits the text into chunks that are each encoded
 * separately. getDecodedValue walks the text through the static cursor position, passing each '='
 * to decodeToken, which uses findEncodedWordEnd to take in adjacent words and decodeWord to turn
 * them into characters. decode parses only the first encoded word run, by itself, without the
 * shared cursor.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;

public class RFC2047Encoder {

    /**
     * Cursor into the text being decoded, shared by getDecodedValue and decodeToken; decodeToken
     * moves it past whatever it consumes.
     */
    private static int position = 0;
    /**
     * Output of the current getDecodedValue pass, replaced at the start of each call.
     */
    private static StringBuffer decodedBuffer = null;

    /**
     * Markers and a message used by the methods below: index 1 opens a word, 3 follows the
     * charset, 0 closes a word, 2 replaces '_' in quoted-printable bodies, 4 and 5 name charsets
     * that skip Base64, and 6 is the exception text.
     */
    private final static String[] strings = new String[]{
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern()
    };

    /**
     * usedLength is the number of columns already taken on the line, so the budget is 75 -
     * usedLength; if the whole encoded word is shorter than that it is returned unchanged.
     */
    public static String encode(String text, String charset, int usedLength) throws UnsupportedEncodingException {
        boolean encodingRequired;

        // With usedLength 75 or more the budget would be zero or negative, so no chunk could fit.
        if (usedLength >= 75) {
            throw new UnsupportedEncodingException(strings[6]);
        }

        String encodedText = encodeWord(text, charset);
        int lengthLeft = 75 - usedLength;
        // For the charsets in strings[4] and strings[5], encodeWord returns plain text, so chunks
        // are joined directly; for other charsets a space goes between encoded chunks.
        encodingRequired = charset.equalsIgnoreCase(strings[5]) || (charset.equalsIgnoreCase(strings[4]));

        // The test uses >=, so a word exactly as long as the budget is also split.
        if ((encodedText.length()) >= lengthLeft) {
            char[] textCharacters = text.toCharArray();
            StringBuffer encodedString = new StringBuffer();
            int startFrom = 0;
            loop1:
            while (true) {
                // each pass starts a new chunk with a single character
                for (int i = 1; i <= (textCharacters.length - startFrom); i++) {
                    // The chunk grows by one character per pass until its encoded form reaches the
                    // budget; with a budget of 55, if 10 characters encode to 50 and 11 to 56, the
                    // first 10 are emitted and the next chunk starts at character 10.
                    String nextEncodedWord = encodeWord(new String(textCharacters, startFrom, i), charset);
                    // a single character is taken even if its word does not fit
                    if (nextEncodedWord.length() >= lengthLeft && i > 1) {
                        // Re-encodes the prefix one character shorter, which is the longest one
                        // that fit.
                        String encodedSubString = encodeWord(new String(textCharacters, startFrom, i - 1), charset);
                        startFrom += i - 1;
                        encodedString.append(encodedSubString);

                        if (!encodingRequired) {
                            encodedString.append(" ");
                        }
                        break;
                    }
                    // Reaching the last character ends the splitting, and encodedText becomes the
                    // joined chunks.
                    if (startFrom + i == textCharacters.length) {
                        String encodedSubString = encodeWord(new String(textCharacters, startFrom, i), charset);
                        encodedString.append(encodedSubString);
                        encodedText = encodedString.toString();
                        break loop1;
                    }
                }
            }
        }

        return encodedText;
    }

    /**
     * A null charset, or one matching strings[4] or strings[5], returns the text as is; any other
     * charset produces the opening marker, charset, separator, Base64 of the text's bytes and
     * closing marker, and getBytes throws UnsupportedEncodingException for an unknown charset
     * name.
     */
    private static String encodeWord(String text, String charset) throws UnsupportedEncodingException {
        boolean notRequired;
        StringBuffer result = new StringBuffer();

        if (charset == null) {
            result.append(text);
            return result.toString();
        }

        if (charset.equalsIgnoreCase(strings[4])) {
            result.append(text);
            return result.toString();
        }

        notRequired = charset.equalsIgnoreCase(strings[5]);

        if (!(notRequired)) {
            Base64 codec = new Base64();
            result.append(strings[1]);
            result.append(charset);
            result.append(strings[3]);
            char[] encodedChars = codec.encode(text.getBytes(charset));
            result.append(new String(encodedChars));
            result.append(strings[0]);
        } else {
            result.append(text);
        }

        return result.toString();
    }

    /**
     * Called when the character at position is '='; a lone '=' is returned as one character and
     * the cursor steps by one.
     */
    private static String decodeToken(String text) {
        String decodedString;
        int endPosition = -1;
        int nextCharacterPosition;
        nextCharacterPosition = position + 1;

        // '=' is the last character, so there is nothing to look ahead at.
        if (nextCharacterPosition >= text.length()) {
            return Character.toString(text.charAt(position++));
        }

        char startCharacter = text.charAt(nextCharacterPosition);

        if (startCharacter != '?') {
            decodedString = Character.toString(text.charAt(position));
            position++;
            return decodedString;
        }

        int tokenBodyEnd = text.indexOf("", nextCharacterPosition);
        int charSetEnd = text.indexOf("", tokenBodyEnd + 1);
        tokenBodyEnd = charSetEnd + 1;

        // Without a closing marker the rest of the text is copied undecoded and position is moved
        // past the end so the caller's loop stops.
        if ((endPosition = text.indexOf(strings[0], tokenBodyEnd)) == -1) {
            decodedString = text.substring(position);
            position = text.length() + 1;
            return decodedString;
        }

        // The span runs two characters past the start of the closing marker and is then widened
        // over any directly following words.
        decodedString = decodeWord(findEncodedWordEnd(text.substring(position, endPosition + 2)));
        position = endPosition + 2;
        return decodedString;
    }

    /**
     * Characters other than '=' are copied one by one; synchronized because position and
     * decodedBuffer are static and a second pass would reset them mid-walk.
     */
    public static synchronized String getDecodedValue(String text) {
        position = 0;
        char currentChar;
        decodedBuffer = new StringBuffer();
        int length = text.length();

        for (; position < length; ) {
            currentChar = text.charAt(position);
            if (currentChar == '=') {
                // decodeToken advances the position itself
                decodedBuffer.append(decodeToken(text));
            } else {
                decodedBuffer.append(currentChar);
                position += 1;
            }
        }

        return decodedBuffer.toString();
    }

    /**
     * Starts two characters before the end and, while the character there is not whitespace, jumps
     * past the next closing marker; it stops at whitespace, when no further marker exists, or at
     * the end of the text.
     */
    private static String findEncodedWordEnd(String text) {
        int startPosition = 0;
        int endPosition = text.length() - 2;
        try {
            // extend over adjacent encoded words until whitespace is reached
            while (!(Character.isWhitespace(text.charAt(endPosition)))) {
                int nextEnd = text.indexOf(strings[0], endPosition);
                if (nextEnd == -1) {
                    break;
                }
                endPosition = nextEnd + 2;
            }
        }
        catch (IndexOutOfBoundsException e) {
            // end of text reached
        }
        return text.substring(startPosition, endPosition);
    }

    /**
     * The charset comes from between the first two delimiters, the encoding letter sits two
     * characters before the body, and the body runs up to the closing marker; CodecFactory maps
     * the letter to a codec.
     */
    private static String decodeWord(String word) {
        int charsetStartPositon = word.indexOf("") + 1;
        int charsetEnd = word.indexOf("", charsetStartPositon);
        int bodyStart = charsetEnd + 1;
        bodyStart = bodyStart + 2;
        int bodyEnd = word.indexOf(strings[0], bodyStart);
        String charset = word.substring(charsetStartPositon, charsetEnd);
        String encodingType = word.substring(bodyStart - 2, bodyStart - 1);
        String body = word.substring(bodyStart, bodyEnd);
        byte[] decodedCode = null;
        Codec codec = CodecFactory.getCodec(encodingType);

        if (codec instanceof QuotedPrintable) {
            if (body.indexOf("") != -1) {
                char[] bodyArray = body.toCharArray();
                StringBuffer newBody = new StringBuffer();
                for (int i = 0; i < bodyArray.length; i++) {
                    char ch = bodyArray[i];

                    if (ch == '_') {
                        // In quoted-printable bodies '_' stands for the character in strings[2]
                        // and must be replaced before decoding.
                        newBody.append(strings[2]);
                    } else {
                        newBody.append(ch);
                    }
                }
                body = newBody.toString();
            }
        }

        try {
            if (codec != null) {
                decodedCode = codec.decode(body.toCharArray());
            }
        } catch (Exception ex) {
            // leave the word undecoded
        }

        // If decodedCode is still null or the charset is unknown, the String constructor throws
        // and the raw word is returned instead.
        try {
            return new String(decodedCode, charset);
        } catch (Exception ex) {
            return word;
        }
    }

    /**
     * Decodes only the run of encoded words beginning at the first opening marker; text before and
     * after that run is dropped.
     */
    public static String decode(String text) throws UnsupportedEncodingException {
        int startPosition = text.indexOf(strings[1]);
        int endPosition = text.indexOf(strings[0], startPosition) + 2;

        try {
            // extend over adjacent encoded words until whitespace is reached
            while (!(Character.isWhitespace(text.charAt(endPosition)))) {
                int nextEnd = text.indexOf(strings[0], endPosition);
                if (nextEnd == -1) {
                    break;
                }
                endPosition = nextEnd + 2;
            }
        }
        catch (IndexOutOfBoundsException e) {
            // end of text reached
        }

        // The word is split into charset, encoding letter and body in the same way as in
        // decodeWord.
        String encodedWord = text.substring(startPosition, endPosition);
        int charsetStartPositon = encodedWord.indexOf("") + 1;
        int charsetEnd = encodedWord.indexOf("", charsetStartPositon);
        int bodyStart = charsetEnd + 1;
        bodyStart = bodyStart + 2;
        int bodyEnd = encodedWord.indexOf(strings[0], bodyStart);
        String charset = encodedWord.substring(charsetStartPositon, charsetEnd);
        String encodingType = encodedWord.substring(bodyStart - 2, bodyStart - 1);
        String body = encodedWord.substring(bodyStart, bodyEnd);
        byte[] decodedCode = null;
        Codec codec = CodecFactory.getCodec(encodingType);

        if (codec instanceof QuotedPrintable) {
            if (body.indexOf("") != -1) {
                char[] bodyArray = body.toCharArray();
                StringBuffer newBody = new StringBuffer();
                for (int i = 0; i < bodyArray.length; i++) {
                    char ch = bodyArray[i];

                    if (ch == '_') {
                        newBody.append(strings[2]);
                    } else {
                        newBody.append(ch);
                    }
                }
                body = newBody.toString();
            }
        }

        try {
            if (codec != null) {
                decodedCode = codec.decode(body.toCharArray());
            }
        } catch (Exception ex) {
            // decoding failures leave the body undecoded
        }

        // Unlike decodeWord there is no fallback, so an unknown charset reaches the caller as
        // UnsupportedEncodingException.
        return new String(decodedCode, charset);
    }
}
