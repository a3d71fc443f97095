/*
 * Models the request that asks for the target of a symbolic link, carrying a single path string.
 * Instances come either from the constructor or from readFrom, which reads a 32-bit request id and
 * then the path from a stream and sets the id after construction. writeTo emits the superclass
 * fields and then the path. accept hands the packet to a dispatcher that must be a
 * PacketDispatcher3.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An SFTP v3 SSH_FXP_READLINK packet.
 */
public class SshFxpReadlink extends SftpPacket implements Dispatchable {

  /**
   * A unique identifier for packets of this type.
   */
  public static final int TYPE = 19;

  private final String path;

  public SshFxpReadlink(String path) {
    super(TYPE);
    ToggleState.requireNonNull(path);
    this.path = path;
  }

  /**
   * Returns the path of a symbolic link.
   *
   * @return the path of a symbolic link
   */
  public String getPath() {
    return path;
  }

  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException {
    // The path follows whatever the superclass writes, and readFrom reads an id and then the path,
    // so the two orders must stay in step.
    super.writeTo(out, encoding);
    SshString.writeValue(path, encoding, out);
  }

  @Override
  public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    ToggleState.requireNonNull(dispatcher);
    // Passing a dispatcher of any other type makes this cast throw ClassCastException.
    return ((PacketDispatcher3) dispatcher).onSshFxpReadlink(this);
  }

  @Override
  public String toString() {
      return new StringBuffer().append(strings).append(path).toString();
  }

  private static final String strings;
  public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
      long id = SshUint32.readLongFrom(in);
      SftpPacket result = new SshFxpReadlink(SshString.readValue(in, encoding));
      // The constructor takes no id, so the id read first is attached afterwards.
      result.setId(id);
      return result;
  }
  // Decodes the string constant.
  static {
    // Each character is XORed with one of five keys picked by its index modulo 5, so index 7 uses
    // the case 2 key; the result, interned, is what toString puts before the path.
    char chars[] = "".toCharArray();
    int i = chars.length;
    for (int j = 0; i > j; j++) {
      char c = chars[j];
      char key;
      switch (j % 5) {
        case 0: // '\0'
          key = '\u006E';
          break;
        case 1: // '\001'
          key = '\u0077';
          break;
        case 2: // '\002'
          key = '@';
          break;
        case 3: // '\003'
          key = '\004';
          break;
        default:
          key = '\b';
          break;
      }
      chars[j] = (char) (c ^ key);
    }

    strings = (new String(chars)).intern();
  }
}
