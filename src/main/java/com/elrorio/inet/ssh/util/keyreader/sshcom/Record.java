/*
 * Holds one parsed key: its algorithm name, the name of the cipher protecting it, a map of comment
 * headers and the raw key pair bytes. No method changes a Record after construction. The map and
 * bytes are copied in, the bytes are copied out, and decrypt and encrypt build new Records. A
 * record counts as unencrypted when its cipher name equals NO_ENCRYPTION, ignoring case.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ToggleState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {


    /**
     * This is the cipher name that marks plain data; decrypt stores it in the records it returns.
     */
    public static final String NO_ENCRYPTION;

    /**
     * toString appends label 2 after the algorithm, then label 0 when encrypted or label 1 when
     * not.
     */
    private static final String[] toStringLabels;

    private final String algorithm;
    private final String encryptionAlgorithm;
    /**
     * The map is raw, and getComment casts each looked-up value to String, so stored values must
     * be strings.
     */
    private final Map comments;
    private final byte[] keyPairData;

    // decodes the string constants
    static {
        // Four strings are decoded with the same five-key XOR cycle, in this order: NO_ENCRYPTION,
        // then labels 0, 1 and 2.
        String[] labels = new String[3];

        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        NO_ENCRYPTION = new String(chars).intern();

        chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        labels[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        labels[1] = new String(chars).intern();

        chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        labels[2] = new String(chars).intern();

        toStringLabels = labels;
    }


    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData)  {
        ToggleState.checkNotNull(algorithm);
        ToggleState.checkNotNull(encryptionAlgorithm);
        ToggleState.checkNotNull(comments);
        ToggleState.checkNotNull(keyPairData);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        // The copies keep the record unaffected by later changes to the caller's map or array; the
        // map copy is shallow.
        this.comments = new HashMap(comments);
        this.keyPairData = keyPairData.clone();
    }


    public String getAlgorithm() {
        return algorithm;
    }


    public boolean isEncrypted() {
        return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
    }


    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }


    public String getComment(String key) {
        return (String)comments.get(key);
    }


    public Iterator comments() {
        // The keys come from the internal copy, in HashMap order, which is not fixed.
        return comments.keySet().iterator();
    }


    public byte[] getKeyPairData() {
        // Each call returns a fresh copy, so callers cannot change the stored bytes.
        return keyPairData.clone();
    }


    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        ToggleState.checkNotNull(cipherFactory);
        ToggleState.checkNotNull(keyFactory);

        if (isEncrypted()) {
            try {
                // All the bytes go through one doFinal call. Any exception, including one from
                // createDecipher, becomes FormatException with only its message. The result keeps
                // the algorithm and comments and is marked NO_ENCRYPTION.
                byte[] data = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
                return new Record(algorithm, NO_ENCRYPTION, comments, data);
            } catch (Exception e) {
                throw new FormatException(e.getMessage());
            }
        } else {
            // A plain record is returned as the same instance, not a copy.
            return this;
        }
    }


    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        ToggleState.checkString(encryptionAlgorithm);
        ToggleState.checkNotNull(cipherFactory);
        ToggleState.checkNotNull(keyFactory);

        try {
            // The cipher runs over the stored bytes as they are, and isEncrypted is not checked
            // first. The new record carries the given cipher name, which decrypt later passes to
            // createDecipher.
            byte[] data = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, encryptionAlgorithm, comments, data);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(algorithm).append(toStringLabels[2]).
           append(isEncrypted() ? toStringLabels[0] : toStringLabels[1]);
        return sb.toString();
    }
}
