/*
 * Turns the bytes of an SSH.com key file into a KeyPair: parseRecord finds the envelope, collects
 * headers and the base64 body, then checks and unpacks the blob; restoreKeyPair decrypts when
 * needed and lets the subclass build a KeyPairSpec through getAlgorithm and
 * restoreKeyPair(Record). Every IOException and GeneralSecurityException leaves as a
 * FormatException that keeps only the message.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.ToggleState;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the SSH.com private key formats: reads the "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----" envelope
 * (headers, base64 body) and its blob (magic, length, key type, cipher name, key data) into a Record,
 * decrypts it with the passphrase and hands it to the subclass.
 */
public abstract class SSHComFormat implements KeyPairFormat {

    /**
     * The first int of the decoded blob must equal this value, or the data is rejected.
     */
    private static final int MAGIC = 0x3f6ff9eb;

    private final CipherFactory cipherFactory = new CipherFactory();

    protected SSHComFormat() {
        // The only cipher name registered; with NoPadding the encrypted data must be a multiple of
        // the 8-byte block size, or decryption throws a GeneralSecurityException.
        cipherFactory.add("3des-cbc", "DESede/CBC/NoPadding", 24);
    }

    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        ToggleState.checkNotNull(data);
        ToggleState.checkNotNull(passphrase);

        try {
            Record record = parseRecord(data);
            if (record.isEncrypted()) {
                record = record.decrypt(cipherFactory, new KeyFactory(passphrase));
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

    private Record parseRecord(byte[] data) throws IOException, FormatException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), "US-ASCII"));
        Map comments = new HashMap();
        StringBuffer body = new StringBuffer();
        boolean inside = false;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Lines before BEGIN are skipped, since inside is still false.
            if (line.startsWith("---- BEGIN ")) {
                inside = true;
            } else if (line.startsWith("---- END ")) {
                // Nothing after END is read.
                break;
            } else if (inside && line.indexOf(':') > 0) {
                // a header; a line ending with a backslash goes on in the next line
                String name = line.substring(0, line.indexOf(':')).trim();
                String value = line.substring(line.indexOf(':') + 1).trim();
                // Each continuation line replaces the trailing backslash: "Comment: ab\" followed
                // by "cd" gives "ab" + "cd" = "abcd".
                while (value.endsWith("\\") && (line = reader.readLine()) != null) {
                    value = value.substring(0, value.length() - 1) + line.trim();
                }
                // A repeated header name keeps its last value.
                comments.put(name, value);
            } else if (inside) {
                // Base64 lines hold no colon, so they never pass the header test; they are joined
                // with no separator.
                body.append(line);
            }
        }
        // Only BEGIN is required; a file cut off before END is still parsed.
        if (!inside) {
            throw new FormatException("no SSH2 key envelope");
        }

        DataReader in = new DataReader(new ByteArrayInputStream(new Base64().decode(body.toString().toCharArray())));
        if (in.readInt() != MAGIC) {
            throw new FormatException("not an SSH.com private key");
        }
        // Both values are read only to step past them to the cipher name.
        in.readInt(); // total length
        in.readString(); // key type
        String cipher = in.readString();
        byte[] keyPairData = in.readStringAsByteArray();
        return new Record(getAlgorithm(), cipher, comments, keyPairData);
    }
}
