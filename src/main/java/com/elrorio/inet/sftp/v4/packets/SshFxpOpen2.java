/*
 * Version 4 open request: converts the open flags to their integer form and passes them, with the
 * path and version 4 attributes, to the base request.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JAcl$Mask;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.packets.SshFxpOpen;

/**
 * The version 4 form of {@link SshFxpOpen}, carrying version 4 attributes. A version 4 open has no access
 * mask on the wire (that field came with version 5), so the mask is not sent.
 */
public class SshFxpOpen2 extends SshFxpOpen {

    public SshFxpOpen2(String path, JFileOpenFlags flags, JAcl$Mask acl, SftpFileAttributes2 attrs) {
        // The acl argument is never read; only the path, the integer flags and attrs reach the
        // base request.
        super(path, flags.getFlags(), attrs);
    }
}
