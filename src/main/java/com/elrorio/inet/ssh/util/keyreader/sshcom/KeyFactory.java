/*
 * Turns a passphrase into cipher keys and initialization vectors. The passphrase is kept only as
 * bytes in a fixed charset. createKey hashes those bytes round by round, chaining in the key bytes
 * already made, until the buffer is full, then trims the key to the requested length. createIv
 * ignores the passphrase. Failures inside the Java crypto calls are rethrown as RuntimeException
 * carrying only the message.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ToggleState;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {


    /**
     * This is the number of digest bytes copied per round and the unit that key buffers are padded
     * to, so the digest must produce at least this many bytes.
     */
    private static final int blockSize = 16;

    private static final String charsetName;
    private static final String digestAlgorithm;
    private static final String ivErrorMessage;

    private final byte[] passphraseBytes;

    // decodes the string constants
    static {
        // Each of the three strings is decoded by XORing its characters with a key picked by index
        // mod 5, then interned.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        ivErrorMessage = new String(chars).intern();

        chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        charsetName = new String(chars).intern();

        chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        digestAlgorithm = new String(chars).intern();
    }


    public KeyFactory(String passphrase) {
        ToggleState.checkNotNull(passphrase);

        try {
            // Encoding once here means every createKey call hashes the same bytes. An unsupported
            // charset makes construction fail with RuntimeException.
            passphraseBytes = passphrase.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }


    public String getPassphrase() {
        try {
            return new String(passphraseBytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }


    public Key createKey(String algo, int keyLen) {
        try {
             MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
             byte[] keyBytes = new byte[paddedLength(keyLen)];

             // Round i hashes the passphrase plus the first i key bytes, and digest() resets for
             // the next round. For keyLen 24 the buffer is 32: round 0 hashes only the passphrase
             // into bytes 0 to 15, and round 16 hashes the passphrase plus those bytes into bytes
             // 16 to 31.
             for (int i = 0; i <= keyBytes.length - blockSize; i += blockSize) {
                  messageDigest.update(passphraseBytes);
                  messageDigest.update(keyBytes, 0, i);
                  System.arraycopy(messageDigest.digest(), 0, keyBytes, i, blockSize);
             }

             // Only the first keyLen bytes become the key, so for 24 the bytes 24 to 31 are
             // dropped.
             return new SecretKeySpec(keyBytes, 0, keyLen, algo);
        } catch (Exception e) {
             throw new RuntimeException(e.getMessage());
        }
    }


    public byte[] createIv(int length) {
        ToggleState.checkValue(length, 0L, ivErrorMessage);
        // The array is all zeros, so every call with the same length gives the same contents.
        return new byte[length];
    }


    private int paddedLength(int keyLen) {
        // Lengths of 16 or less, including zero or negative ones, become 16. Other lengths round
        // up to the next multiple of 16: 8 gives 16 and 24 gives 32.
        int n = (keyLen > blockSize) ? keyLen : blockSize;
        return (n % blockSize == 0) ? n : (n + (blockSize - n % blockSize));
    }


}
