/*
 * Models the request to create a symbolic link, carrying a link path and a target path. readFrom
 * reads the 32-bit id, then the link path, then the target path, and sets the id after
 * construction. writeTo emits the superclass fields followed by the same two strings in the same
 * order. accept routes the packet to onSshFxpSymlink on a PacketDispatcher3. toString builds a
 * labelled description and, while ToggleState.state is true, increments SshFxpStatus2.counter,
 * which SshFxpStatus2.toString reads.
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
 * An SFTP v3 SSH_FXP_SYMLINK packet.
 */
public class SshFxpSymlink extends SftpPacket implements Dispatchable {

  /**
   * A unique identifier for packets of this type.
   */
  public static final int TYPE = 20;

  /**
   * Both paths are final and set only in the constructor, after both null checks have run.
   */
  private final String linkPath;
  private final String targetPath;

  public SshFxpSymlink(String linkPath, String targetPath) {
    super(TYPE);
    ToggleState.requireNonNull(linkPath);
    ToggleState.requireNonNull(targetPath);
    this.linkPath = linkPath;
    this.targetPath = targetPath;
  }

  /**
   * Returns the link path.
   *
   * @return the link path
   */
  public String getLinkPath() {
    return linkPath;
  }

  public String getTargetPath() {
    return targetPath;
  }

  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException {
    super.writeTo(out, encoding);
    // Link path first, then target; readFrom expects exactly this order.
    SshString.writeValue(linkPath, encoding, out);
    SshString.writeValue(targetPath, encoding, out);
  }

  @Override
  public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    ToggleState.requireNonNull(dispatcher);
    // Any dispatcher that is not a PacketDispatcher3 makes this cast throw ClassCastException.
    return ((PacketDispatcher3) dispatcher).onSshFxpSymlink(this);
  }

  @Override
  public String toString() {
    // The counter is copied, incremented and written back only when ToggleState.state is true, so
    // a counter of 2 becomes 3 after one such call.
    int counter = SshFxpStatus2.counter;
    StringBuffer sb = new StringBuffer();
    // The labels are taken as index 0, then 2 before the link path, then 1 before the target, not
    // in array order.
    sb.append(strings[0]);
      sb.append(strings[2]).append(this.linkPath);
      sb.append(strings[1]).append(this.targetPath);
    String result = sb.toString();
    if (ToggleState.state) {
      counter++;
      SshFxpStatus2.counter = counter;
    }
    return result;
  }

  private static final String strings[];
  public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
      long id = SshUint32.readLongFrom(in);
      // Arguments evaluate left to right, so the first string read becomes the link path and the
      // second the target.
      SftpPacket result = new SshFxpSymlink(SshString.readValue(in, encoding), SshString.readValue(in, encoding));
      result.setId(id);
      return result;
  }
  // Decodes the string constants.
  static {
    // Three labels are built with one shared five-key cycle; toString picks them by index.
    String values[] = new String[3];
    char chars[] = "".toCharArray();
    int i = chars.length;
    for (int j = 0; i > j; j++) {
      char c = chars[j];
      char key;
      switch (j % 5) {
        case 0: // '\0'
          key = 'X';
          break;
        case 1: // '\001'
          key = '\026';
          break;
        case 2: // '\002'
          key = '%';
          break;
        case 3: // '\003'
          key = '$';
          break;
        default:
          key = 'v';
          break;
      }
      chars[j] = (char) (c ^ key);
    }

    values[0] = (new String(chars)).intern();
    char chars1[] = "".toCharArray();
    int length1 = chars1.length;
    for (int k = 0; length1 > k; k++) {
      char ch = chars1[k];
      char key1;
      switch (k % 5) {
        case 0: // '\0'
          key1 = 'X';
          break;
        case 1: // '\001'
          key1 = '\026';
          break;
        case 2: // '\002'
          key1 = '%';
          break;
        case 3: // '\003'
          key1 = '$';
          break;
        default:
          key1 = 'v';
          break;
      }
      chars1[k] = (char) (ch ^ key1);
    }

    values[1] = (new String(chars1)).intern();
    char chars2[] = "".toCharArray();
    int length2 = chars2.length;
    for (int m = 0; length2 > m; m++) {
      char ch2 = chars2[m];
      char key2;
      switch (m % 5) {
        case 0: // '\0'
          key2 = 'X';
          break;
        case 1: // '\001'
          key2 = '\026';
          break;
        case 2: // '\002'
          key2 = '%';
          break;
        case 3: // '\003'
          key2 = '$';
          break;
        default:
          key2 = 'v';
          break;
      }
      chars2[m] = (char) (ch2 ^ key2);
    }

    values[2] = (new String(chars2)).intern();
    strings = values;
  }
}
