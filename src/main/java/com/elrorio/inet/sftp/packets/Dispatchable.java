/*
 * Visitor hook: a request packet calls the one PacketDispatcher method that matches its own type
 * and returns that method's reply packet.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * A request packet that hands itself to the matching method of a {@link PacketDispatcher}.
 */
public interface Dispatchable {

    SftpPacket accept(PacketDispatcher dispatcher) throws IOException;
}
