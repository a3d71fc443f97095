/*
 * Represents the version exchange packet, which carries a protocol version and a map from
 * extension names to raw byte values. The constructor copies the supplied map, so later additions
 * or removals by the caller do not affect the packet. writeTo writes the type byte, the version
 * and the pairs directly rather than through the base writeTo, so no id is written. The loops in
 * readFrom, writeTo and toString depend on SftpFileAttributes.controlFlag: when it is zero they
 * process every entry, otherwise they stop after the first.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SshFxpVersion extends SftpPacket {
    public static final int TYPE = 2;
    private final int version;
    private final Map extensions;

    /**
     * No id is read; the version int comes first. Pairs are read while available() reports bytes,
     * so any further bytes left in the stream would be taken as more pairs. Each key is decoded
     * with the encoding, and each value is kept as raw bytes.
     */
    public static SftpPacket readFrom(final InputStream in, final String encoding) throws IOException {
        final int truth = SftpFileAttributes.controlFlag;
        final int version = SshUint32.readIntFrom(in);
        final Map extensions = new HashMap();
        do {
            if (in.available() <= 0) {
                break;
            }
            extensions.put(SshString.readValue(in, encoding), SshString.readValue(in));
            if (truth != 0) {
                break;
            }
        } while (truth == 0);
        return new SshFxpVersion(version, extensions);
    }

    public SshFxpVersion(final int version, final Map extensions) {
        super(TYPE);
        ToggleState.checkNotNull(extensions);
        this.extensions = new HashMap();
        this.version = version;
        this.extensions.putAll(extensions);
    }

    public int getVersion() {
        return version;
    }

    /**
     * Callers get a read-only view, so the packet's copy can change only through this class.
     */
    public Map getExtensions() {
        return Collections.unmodifiableMap(extensions);
    }

    public void writeTo(final OutputStream os, final String encoding) throws IOException {
        final int truth = SftpFileAttributes.controlFlag;
        ToggleState.checkNotNull(os);
        SshByte.writeIntTo(type, os);
        SshUint32.writeIntTo(version, os);
        Iterator itr = extensions.entrySet().iterator();
        do {
            if (!itr.hasNext()) {
                break;
            }
            final Map.Entry entry = (Map.Entry)itr.next();
            SshString.writeValue((String)entry.getKey(), encoding, os);
            SshString.writeValue((byte[]) entry.getValue(), os);
            if (truth != 0) {
                break;
            }
        } while (truth == 0);
    }

    public String toString() {
        final int truth = SftpFileAttributes.controlFlag;
        String[] labels = {"", "", "", ""};
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[3]);
        buffer.append(labels[1]).append(version);
        Iterator itr = extensions.entrySet().iterator();
        do {
            if (!itr.hasNext()) {
                break;
            }
            final Map.Entry entry = (Map.Entry)itr.next();
            buffer.append(labels[0]).append(entry.getKey());
            buffer.append(labels[2]);
            if (truth == 0) {
                byte[] data = (byte[]) entry.getValue();
                // Bytes are appended as signed decimal numbers with single spaces between them and
                // none at the end; for example, bytes {1, -2} give "1 -2".
                for (int i = 0, maxValue = data.length; i < maxValue; i++) {
                    buffer.append(data[i]);
                    if (truth != 0 || i < (data.length - 1)) {
                        buffer.append(' ');
                    }
                    if (truth != 0) {
                        break;
                    }
                }
            }
            if (truth != 0) {
                break;
            }
        } while (truth == 0);
        return buffer.toString();
    }
}
