/*
 * Core of an SFTP version 3 client. Requests are framed and written to the connection's output
 * stream. Replies are read back from its input and turned into packet objects through a registry
 * that maps each type to a class. Subclasses must call setupReader before any read and
 * initProtocol before other requests, because the registry starts empty and the VERSION exchange
 * must come first. Each operation sends one request and blocks for the next reply; reply ids are
 * never matched, so calls must not interleave.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JAcl$Mask;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.util.connection.Connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * An SFTP version 3 client over a connection running the "sftp" subsystem. Packets are framed as
 * uint32 length, type byte, body; each reply type is read by the static <code>readFrom(InputStream, String)</code>
 * of the class registered for it.
 */
public abstract class SftpClient3 {

    protected final int version;

    protected final String encoding;

    private final DataInputStream in;

    private final OutputStream out;

    /**
     * Maps a reply's type byte to the class whose static readFrom parses it. It stays empty until
     * setupReader or registerPacket fills it.
     */
    private final Map packetClasses = new HashMap();

    /**
     * Starts at 0 and goes up by one for each request; ids are never compared with replies.
     */
    private long nextId;

    protected SftpClient3(int version, Connection connection, SftpConfiguration configuration) throws IOException {
        this.version = version;
        this.encoding = configuration.getEncoding();
        // The constructor only takes the streams; no bytes are exchanged until initProtocol runs.
        this.in = new DataInputStream(connection.getInputStream());
        this.out = connection.getOutputStream();
    }

    protected void setupReader() {
        registerPacket(SshFxpVersion.TYPE, SshFxpVersion.class);
        // Status replies are parsed as SshFxpStatus2, which lets failure include the server's
        // message text.
        registerPacket(SshFxpStatus.TYPE, SshFxpStatus2.class);
        registerPacket(SshFxpHandle.TYPE, SshFxpHandle.class);
        registerPacket(SshFxpAttrs.TYPE, SshFxpAttrs.class);
    }

    protected void registerPacket(int type, Class packetClass) {
        // Registering the same type again replaces the earlier class.
        packetClasses.put(new Integer(type), packetClass);
    }

    /**
     * Sends INIT with this client's version and reads the server's VERSION.
     */
    protected void initProtocol() throws IOException {
        writePacket(new SshFxpInit(version));
        // Any reply other than VERSION, a status included, aborts the handshake with an
        // SftpException.
        SftpPacket reply = readPacket();
        if (!(reply instanceof SshFxpVersion)) {
            throw new SftpException("expected VERSION, got " + reply);
        }
    }

    protected void writePacket(SftpPacket packet) throws IOException {
        // The body is built in memory first, because its length must be sent before any of its
        // bytes.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        packet.writeTo(body, encoding);
        DataOutputStream data = new DataOutputStream(out);
        // For example, a 13-byte body goes out as 00 00 00 0D followed by the 13 bytes.
        data.writeInt(body.size());
        body.writeTo(data);
        // The wrapper adds no buffering; this flush pushes the frame through to the connection.
        data.flush();
    }

    protected SftpPacket readPacket() throws IOException {
        // The length prefix sizes the buffer, and readFully blocks until the whole body arrives or
        // throws EOFException. A zero length leaves the body empty, so reading body[0] throws
        // ArrayIndexOutOfBoundsException.
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        // The first body byte is the type, masked to 0..255 so that types above 127 do not turn
        // negative.
        Class packetClass = (Class) packetClasses.get(new Integer(body[0] & 0xff));
        if (packetClass == null) {
            throw new SftpException("unexpected packet type " + (body[0] & 0xff));
        }
        try {
            // Calls the static readFrom with a stream over the body minus its type byte, so
            // readFrom starts at the request id. For example, a 9-byte body of type 105 passes
            // bytes 1 to 8.
            return (SftpPacket) packetClass.getMethod("readFrom", new Class[] {java.io.InputStream.class, String.class})
                    .invoke(null, new Object[] {new ByteArrayInputStream(body, 1, body.length - 1), encoding});
        } catch (InvocationTargetException e) {
            // An IOException thrown inside readFrom is unwrapped from the reflection wrapper and
            // rethrown as it is.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new SftpException("cannot read packet type " + (body[0] & 0xff), e.getCause());
        } catch (Exception e) {
            // Reflection failures land here, such as a missing readFrom or a non-static one called
            // with a null target.
            throw new SftpException("cannot read packet type " + (body[0] & 0xff), e);
        }
    }

    /**
     * Sends a request with the next request id and returns the reply.
     */
    protected SftpPacket request(SftpPacket packet) throws SftpException {
        try {
            // The id is assigned before writing, so each request on this client gets a distinct id
            // that increases from 0.
            packet.setId(nextId++);
            writePacket(packet);
            return readPacket();
        } catch (SftpException e) {
            // SftpException is itself an IOException, so it is rethrown first to avoid wrapping it
            // twice.
            throw e;
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    protected SftpFileAttributes getStat(SftpPacket packet) throws SftpException {
        SftpPacket reply = request(packet);
        if (reply instanceof SshFxpAttrs) {
            return ((SshFxpAttrs) reply).getAttrs();
        }
        // Any other reply, a status included, becomes an SftpException through failure.
        throw failure(reply);
    }

    protected void sendStatusRequest(SftpPacket packet) throws SftpException {
        SftpPacket reply = request(packet);
        // Only a status with code 0 counts as success; any other packet or code throws.
        if (!(reply instanceof SshFxpStatus) || ((SshFxpStatus) reply).getCode() != 0) {
            throw failure(reply);
        }
    }

    protected byte[] open(SftpPacket packet) throws SftpException {
        SftpPacket reply = request(packet);
        // The handle comes back as raw bytes for later fstat or setFstat calls.
        if (reply instanceof SshFxpHandle) {
            return ((SshFxpHandle) reply).getHandle();
        }
        throw failure(reply);
    }

    private static SftpException failure(SftpPacket reply) {
        // Checked before the plain status type so that a reply carrying message text reports it
        // next to the code.
        if (reply instanceof SshFxpStatus2) {
            return new SftpException("status " + ((SshFxpStatus) reply).getCode() + ": "
                    + ((SshFxpStatus2) reply).getMessage());
        }
        if (reply instanceof SshFxpStatus) {
            return new SftpException("status " + ((SshFxpStatus) reply).getCode());
        }
        // A non-status reply, such as a HANDLE where ATTRS was expected, is reported through its
        // toString.
        return new SftpException("unexpected reply " + reply);
    }

    public abstract JFile getFile(String path);

    public abstract JFile getFile(JFile parent, String child);

    public abstract JFile getFile(JFile parent, String child, SftpFileAttributes attributes);

    /**
     * Sends MKDIR and succeeds only on a zero status.
     */
    public void mkdir(String path, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpMkdir(path, attributes));
    }

    /**
     * On the server, STAT follows symbolic links, while LSTAT below reports the link itself.
     */
    public SftpFileAttributes stat(String path) throws SftpException {
        return getStat(new SshFxpStat(path));
    }

    public SftpFileAttributes lstat(String path) throws SftpException {
        return getStat(new SshFxpLstat(path));
    }

    /**
     * Works on a handle returned by open rather than on a path.
     */
    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        return getStat(new SshFxpFstat(handle));
    }

    public void setStat(String path, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpSetstat(path, attributes));
    }

    public void setFstat(byte[] handle, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpFsetstat(handle, attributes));
    }

    public byte[] open(String path, JFileOpenFlags flags, JAcl$Mask acl, SftpFileAttributes attributes)
            throws SftpException {
        // The flags object is reduced to its raw bits for the OPEN packet, and the reply must be a
        // HANDLE.
        return open(new SshFxpOpen(path, flags.getFlags(), attributes));
    }
}
