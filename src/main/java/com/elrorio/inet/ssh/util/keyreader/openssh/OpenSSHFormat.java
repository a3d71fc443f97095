/*
 * Turns the text of an OpenSSH private key into a KeyPair and leaves the layout of the key body to
 * subclasses. The text is framed by begin and end marker lines and holds header lines and a Base64
 * body. Parsing builds a Record from the proc type, the DEK info, the IV and the decoded body. An
 * encrypted record is decrypted with a KeyFactory built from the passphrase and the record's IV.
 * The subclass then reads the plain body into a KeyPairSpec. Parse failures leave as
 * IllegalArgumentException, while read and crypto failures become FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.StringUtil;
import com.elrorio.util.ToggleState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;

public abstract class OpenSSHFormat implements KeyPairFormat {

    /**
     * Instance field initializers run before this body, so cipherFactory already exists when the
     * entry is registered. Each instance owns its own factory.
     */
    protected OpenSSHFormat() {
        cipherFactory.add(strings[1], strings[0], 24);
    }

    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        ToggleState.checkNotNull(data);
        ToggleState.checkNotNull(passphrase);

        Record record = parseRecord(data);

        try {

            if (record.isEncrypted()) {
                KeyFactory keyFactory = new KeyFactory(passphrase, record.getIv());
                record = record.decrypt(cipherFactory, keyFactory);
            }

            return restoreKeyPair(record).toKeyPair();

        } catch (IOException exception) {
            throw new FormatException(exception.getMessage());
        } catch (GeneralSecurityException exception) {
            throw new FormatException(exception.getMessage());
        }
    }

    protected abstract String getAlgorithm();
    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;


    private Record parseRecord(byte[] data) {
        try {

            String[] lines = readBodyLines(new String(data, charsetName));

            // The proc type is kept only when the header splits into at least two pieces;
            // otherwise it stays empty.
            String[] procTypeValues = StringUtil.split(findHeaderValue(procTypeHeader, lines), "", false);
            String procType = procTypeValues.length < 2 ? "" : procTypeValues[0];

            // Without a usable DEK info header, dekInfo falls back to strings[2] and the IV stays
            // empty. The second piece is read as hex pairs to form the IV.
            String dekInfo = strings[2];
            byte[] iv = {};
            String[] dekInfoValues = StringUtil.split(findHeaderValue(dekInfoHeader, lines), "", false);
            if (dekInfoValues.length >= 2) {
                dekInfo = dekInfoValues[0];
                iv = hexToBytes(dekInfoValues[1].trim());
            }

            byte[] keyPairData = decodeBase64Lines(lines);

            return new Record(getAlgorithm(), procType, dekInfo, iv, keyPairData);

        } catch (Exception exception) {
            throw new IllegalArgumentException(strings[3]);
        }
    }

    private String[] readBodyLines(String s) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(s));

        String line = reader.readLine();
        ToggleState.checkArgument(line.startsWith(beginMarkerPrefix + getAlgorithm() + markerSuffix), strings[3]);

        ArrayList lines = new ArrayList();
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }

        //remove the end marker
        line = (String) lines.remove(lines.size() - 1);
        // The last line read must be the end marker, so a trailing blank line after it fails this
        // check. With no lines at all, the remove call above already throws.
        ToggleState.checkArgument(line.startsWith(endMarkerPrefix + getAlgorithm() + markerSuffix), strings[3]);

        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * Only the first line that starts with prefix counts. Its remainder is trimmed, and a missing
     * header yields an empty string.
     */
    private String findHeaderValue(String prefix, String[] lines) {
        String result="";

        for(int i=0; i<lines.length; i++) {
            String line = lines[i];

            if (line.startsWith(prefix)) {
                result = lines[i].substring(prefix.length());

                break;
            }
        }

        return result.trim();
    }

    /**
     * Every two characters become one byte: "0a1f" gives {0x0a, 0x1f}, and "ff" gives -1 after the
     * cast. An odd length makes the last substring throw, and so does a non-hex character.
     */
    private byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length()/2];

        for(int i=0; i<hex.length(); i+=2) {
            String singleHex = hex.substring(i, i + 2);
            result[i/2] = (byte) Integer.parseInt(singleHex, 16);
        }

        return result;
    }

    private byte[] decodeBase64Lines(String[] lines) {
        StringBuffer encodedKeyPair = new StringBuffer();
        int i = 0;
        // skip the leading header lines, everything after them is the encoded body
        while (i < lines.length && lines[i].indexOf("") >= 0) {
            i++;
        }
        for(; i<lines.length; i++) {
            encodedKeyPair.append(lines[i]);
        }

        return base64.decode(encodedKeyPair.toString().toCharArray());
    }

    /**
     * Equality depends only on the concrete class, so any two instances of one subclass are equal
     * and share a hash code.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        return getClass().equals(o.getClass());
    }

    public int hashCode() {
        return getClass().hashCode();
    }

    private final Base64 base64 = new Base64();
    private final CipherFactory cipherFactory = new CipherFactory();


    //strings
    private static final String procTypeHeader = decode("");
    private static final String dekInfoHeader = decode("");
    private static final String charsetName = decode("");

    private static final String markerSuffix = decode("");
    private static final String beginMarkerPrefix = decode("");
    private static final String endMarkerPrefix = decode("");

    /**
     * strings[0] and strings[1] are registered with the cipher factory. strings[2] is the default
     * DEK info value, and strings[3] is the message for every parse failure.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    // Constant strings are stored XOR-masked and unmasked once when the class loads.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 98; break;
                case 1: mask = 101; break;
                case 2: mask = 53; break;
                case 3: mask = 24; break;
                default: mask = 108; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
