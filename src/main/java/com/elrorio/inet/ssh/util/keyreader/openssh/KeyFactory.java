/*
 * Derives a symmetric key and an IV for decrypting a passphrase-protected key record. The key
 * comes from repeated digests over the passphrase and the first eight IV bytes, and each round is
 * also fed the previous round's digest. createIv reuses the record's IV, cut or zero-padded.
 * OpenSSHFormat builds one instance per encrypted record and passes it to Record.decrypt.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ToggleState;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private static final String lengthParameterName = decode("");
    private static final int blockSize = 16;
    private static final String charsetName = decode("");
    private static final String digestAlgorithm = decode("");

    private final byte[] passphraseBytes;
    private final byte[] iv;

    /**
     * The IV is cloned, so later changes to the caller's array do not alter the derivation. A
     * missing charset surfaces as an unchecked exception that carries only its message.
     */
    public KeyFactory(String passphrase, byte[] iv) {
        ToggleState.checkNotNull(passphrase);
        ToggleState.checkNotNull(iv);

        try {

            passphraseBytes = passphrase.getBytes(charsetName);
            this.iv = iv.clone();

        } catch (UnsupportedEncodingException exception) {
            throw new RuntimeException(exception.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphraseBytes, charsetName);
        } catch (UnsupportedEncodingException exception) {
            throw new RuntimeException(exception.getMessage());
        }
    }

    public byte[] getIv() {
        return iv.clone();
    }

    public Key createKey(final String algorithm, final int length) throws NoSuchAlgorithmException {
        ToggleState.checkNotEmpty(algorithm);
        ToggleState.checkMinimum(length, 0L, lengthParameterName);

        final byte[] key = new byte[alignedLength(length)];

        final MessageDigest digestNew = MessageDigest.getInstance(digestAlgorithm);
        // Rounds run at offsets 0, 16, ... while a full block still fits, so a 32-byte buffer
        // takes two rounds. digest() resets the digest, so feeding digestOld afterwards makes it
        // the prefix of the next round's input.
        for (int offs = 0; offs <= key.length - blockSize; offs += blockSize) {
            digestNew.update(passphraseBytes);
            digestNew.update(iv, 0, Math.min(iv.length, 8));

            final byte[] digestOld = digestNew.digest();
            System.arraycopy(digestOld, 0, key, offs, digestOld.length);

            digestNew.update(digestOld, 0, digestOld.length);
        }

        return new SecretKeySpec(key, 0, length, algorithm);
    }

    /**
     * Copies the leading IV bytes and leaves the rest zero. With a 16-byte IV, length 8 gives its
     * first 8 bytes, and length 24 gives all 16 bytes plus 8 zeros.
     */
    public byte[] createIv(final int length) {
        ToggleState.checkMinimum(length, 0L, lengthParameterName);

        final byte[] result = new byte[length];

        System.arraycopy(iv, 0, result, 0, Math.min(result.length, iv.length));

        return result;
    }

    /**
     * Rounds up to a multiple of blockSize, with a minimum of one block: 0 and 16 give 16, and 24
     * gives 24 + (16 - 8) = 32.
     */
    private int alignedLength(final int length) {
        final int keySizeAligned = length <= blockSize ? blockSize : length;
        final int blockSizeOverhead = keySizeAligned % blockSize;
        return blockSizeOverhead != 0 ? keySizeAligned + (blockSize - blockSizeOverhead) : keySizeAligned;
    }

    // Constant strings are stored XOR-masked and unmasked once when the class loads.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 43; break;
                case 1: mask = 91; break;
                case 2: mask = 98; break;
                case 3: mask = 37; break;
                default: mask = 80; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
