/*
 * Checks SFTP packet encoding byte for byte against hand-built layouts, then round-trips a set of
 * packets through their static readFrom methods and drives the request packets through a
 * dispatcher. Each packet's writeTo emits the type byte first and the body after it, while
 * readFrom is handed the body only, which is why reads start one byte in. The dispatcher is a
 * reflective proxy that logs which callback each packet chose. The test therefore proves that
 * decoding yields the same class and bytes, and that accept picks the callback named after the
 * packet's class or its parent class.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.v3.packets.PacketDispatcher3;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SftpPacketsTest {

    private static final String CS = "UTF-8";

    /**
     * The common shape of the static readFrom methods, so that each case can pair a packet with
     * its own decoder through a method reference.
     */
    interface Reader {
        SftpPacket read(InputStream in, String encoding) throws IOException;
    }

    /** Packets to the draft's bytes, back through each class's readFrom, and dispatch of the requests. */
    @Test
    void packetsToBytesAndBackAndDispatch() throws IOException {
        // Expected layout: the type byte, the uint32 request id 7, then the path as a uint32
        // length 4 followed by its bytes.
        SftpPacket stat = new SshFxpStat("/pub");
        stat.setId(7);
        assertArrayEquals(h("11 00000007 00000004 2f707562"), bytes(stat));
        // The message length field 0x0c is 12, the character count of "No such file", and the
        // language tag follows as a string of its own.
        SftpPacket status = new SshFxpStatus2(2, "No such file", "en");
        status.setId(9);
        assertArrayEquals(join(h("65 00000009 00000002 0000000c"), s("No such file"), h("00000002"), s("en")),
                bytes(status));
        // 0x18 is 24, the length of the extension name; the extension's value "1" is written as a
        // one-byte string.
        assertArrayEquals(join(h("02 00000003 00000018"), s("posix-rename@openssh.com"), h("00000001 31")),
                bytes(new SshFxpVersion(3, Collections.singletonMap("posix-rename@openssh.com", s("1")))));
        // Only the size flag is set, so the request ends with a flags word of 1 after the path.
        AttributePresenceFlags2 sizeOnly = new AttributePresenceFlags2();
        sizeOnly.setSizePresent();
        SftpPacket stat2 = new SshFxpStat2("/a", sizeOnly);
        stat2.setId(1);
        assertArrayEquals(h("11 00000001 00000002 2f61 00000001"), bytes(stat2));

        // v3 ATTRS (size, permissions, atime/mtime) after a path in the caller's charset
        byte[] attrs3 = h("0000000d 0000000000000400 000081a4 5f5e1000 5f5e1001");
        SftpPacket setstat = new SshFxpSetstat("/\u00e9", SftpFileAttributes.readFrom(in(attrs3), CS));
        setstat.setId(3);
        assertArrayEquals(join(h("09 00000003 00000003 2fc3a9"), attrs3), bytes(setstat));
        // v4 ATTRS carry a type byte after the flags (SSH_FILEXFER_TYPE_UNKNOWN when none is known)
        SftpPacket setstat2 = new SshFxpSetstat2("/d", new SftpFileAttributes2());
        // setId is never called, so the id field encodes as zero, and empty attributes give a zero
        // flags word.
        assertArrayEquals(h("09 00000000 00000002 2f64 00000000 05"), bytes(setstat2));

        // Each packet paired with the decoder that must read it back.
        Cases packets = new Cases();
        packets.add(new SshFxpInit(3), SshFxpInit::readFrom);
        packets.add(new SshFxpVersion(3, Collections.singletonMap("a@b", s("x"))), SshFxpVersion::readFrom);
        packets.add(new SshFxpClose(s("h1")), SshFxpClose::readFrom);
        packets.add(new SshFxpLstat("/l"), SshFxpLstat::readFrom);
        packets.add(new SshFxpFstat(s("h2")), SshFxpFstat::readFrom);
        packets.add(setstat, SshFxpSetstat::readFrom);
        packets.add(new SshFxpFsetstat(s("h3"), SftpFileAttributes.readFrom(in(attrs3), CS)),
                SshFxpFsetstat::readFrom);
        packets.add(new SshFxpReaddir(s("h4")), SshFxpReaddir::readFrom);
        packets.add(new SshFxpRemove("/r\u00e9"), SshFxpRemove::readFrom);
        packets.add(new SshFxpRmdir("/rd"), SshFxpRmdir::readFrom);
        packets.add(new SshFxpRealpath("."), SshFxpRealpath::readFrom);
        packets.add(stat, SshFxpStat::readFrom);
        packets.add(new SshFxpStatus(4), SshFxpStatus::readFrom);
        packets.add(new SshFxpHandle(s("h5")), SshFxpHandle::readFrom);
        packets.add(new SshFxpData(s("data")), SshFxpData::readFrom);
        packets.add(new SshFxpReadlink("/link"), SshFxpReadlink::readFrom);
        packets.add(new SshFxpSymlink("/link", "/target"), SshFxpSymlink::readFrom);
        packets.add(status, SshFxpStatus2::readFrom);
        packets.add(stat2, SshFxpStat2::readFrom);

        List<String> calls = new ArrayList<String>();
        // Every dispatcher method records its name and the argument's class and answers with
        // status 0, so no real handler is needed and every call can be compared afterwards.
        PacketDispatcher3 dispatcher = (PacketDispatcher3) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {PacketDispatcher3.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + " " + args[0].getClass().getSimpleName());
                    return new SshFxpStatus(0);
                });
        List<String> expectedCalls = new ArrayList<String>();
        for (int i = 0; i < packets.packets.size(); i++) {
            SftpPacket packet = packets.packets.get(i);
            byte[] written = bytes(packet);
            // The first byte written must be the type the packet declares; masking keeps type
            // codes above 127 from comparing as negative.
            assertEquals(packet.type, written[0] & 0xff);
            // Starts the decoder one byte in, past the type byte that the caller of readFrom is
            // expected to have consumed.
            SftpPacket read = packets.readers.get(i).read(in(written, 1), CS);
            assertEquals(packet.getClass(), read.getClass());
            // Re-encoding the decoded packet must give the same bytes, which checks that every
            // field survived; the class name labels any failure.
            assertArrayEquals(written, bytes(read), packet.getClass().getSimpleName());
            if (read instanceof Dispatchable) {
                assertEquals(0, ((SshFxpStatus) ((Dispatchable) read).accept(dispatcher)).getCode());
                // Callback names follow the class that extends SftpPacket directly, so a packet
                // whose parent is another packet class is expected on the parent's callback.
                String name = read.getClass().getSuperclass() == SftpPacket.class
                        ? read.getClass().getSimpleName() : read.getClass().getSuperclass().getSimpleName();
                expectedCalls.add("on" + name + " " + read.getClass().getSimpleName());
            }
        }
        // 14 of the 19 cases must be Dispatchable, and their calls must arrive in list order.
        assertEquals(14, calls.size());
        assertEquals(expectedCalls, calls);
    }

    /**
     * Parallel lists in which entry i of readers decodes entry i of packets; add keeps the two
     * lists in step.
     */
    private static final class Cases {
        final List<SftpPacket> packets = new ArrayList<SftpPacket>();
        final List<Reader> readers = new ArrayList<Reader>();

        void add(SftpPacket packet, Reader reader) {
            packets.add(packet);
            readers.add(reader);
        }
    }

    private static byte[] bytes(SftpPacket packet) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packet.writeTo(out, CS);
        return out.toByteArray();
    }

    private static InputStream in(byte[] data) {
        return in(data, 0);
    }

    private static InputStream in(byte[] data, int offset) {
        return new ByteArrayInputStream(data, offset, data.length - offset);
    }

    private static byte[] s(String text) throws IOException {
        return text.getBytes(CS);
    }

    /**
     * Parses pairs of hex digits after dropping the spaces, so "11 00000007" becomes five bytes;
     * an odd trailing digit is ignored because the length is halved and rounded down.
     */
    private static byte[] h(String hex) {
        String digits = hex.replace(" ", "");
        byte[] result = new byte[digits.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
