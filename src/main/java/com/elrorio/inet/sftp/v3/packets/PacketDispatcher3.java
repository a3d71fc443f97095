/*
 * Adds handler callbacks for the version 3 readlink and symlink requests to the base dispatcher;
 * each callback returns the reply packet.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.PacketDispatcher;

import java.io.IOException;

/**
 * Handles the SFTP version 3 requests as well.
 */
public interface PacketDispatcher3 extends PacketDispatcher {

    SftpPacket onSshFxpReadlink(SshFxpReadlink packet) throws IOException;

    SftpPacket onSshFxpSymlink(SshFxpSymlink packet) throws IOException;
}
