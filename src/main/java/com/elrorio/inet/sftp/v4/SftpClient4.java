/*
 * An SFTP version 4 client built on the version 3 client that swaps in version 4 classes for
 * attribute, name and status replies and version 4 request packets for stat, lstat, fstat,
 * setstat, fsetstat, mkdir and open. The public constructor passes VERSION up, then runs
 * setupReader before initProtocol; the protected constructor runs neither, leaving both to a
 * subclass. File objects are SftpFile4 and attributes must be SftpFileAttributes2. Reply classes
 * are loaded by name on demand and cached in static fields that all instances share.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl$Mask;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.ToggleState;

import java.io.IOException;

public class SftpClient4 extends SftpClient3 {

  public static final int VERSION = 4;
  /**
   * Cached reply classes, filled lazily by setupReader and shared by every instance because they
   * are static.
   */
  static Class attrsPacketClass;
  static Class namePacketClass;
  static Class statusPacketClass;

  public SftpClient4(Connection connection, SftpConfiguration configuration) throws IOException {
    super(VERSION, connection, configuration);
    // Reply classes are registered before initProtocol runs, so the reader is set up when protocol
    // start-up begins.
    setupReader();
    initProtocol();
  }

  /**
   * For subclasses at a higher version: neither setupReader nor initProtocol is called here, so
   * the subclass constructor must call both itself.
   */
  protected SftpClient4(int version, Connection connection, SftpConfiguration configuration) throws IOException {
    super(version, connection, configuration);
  }

  /**
   * Runs the version 3 setup first, then registers version 4 classes for the attrs type, type 104
   * and the status type.
   */
  protected void setupReader() {
      // The flag is read once on entry; when true, no class is loaded, each cached field is
      // registered as it stands, even if still null, and ToggleState.state is inverted at the end.
      boolean flag = SftpRandomAccessFile2.state;
      super.setupReader();
      Class packetClass = attrsPacketClass;
      if (!flag) {
          // The first call loads the class by name and stores it in the shared field; later calls
          // reuse the cached class.
          if (packetClass == null) {
              packetClass = attrsPacketClass = loadClass(strings[2]);
          } else {
              packetClass=attrsPacketClass;
          }
      }
      registerPacket(SshFxpAttrs.TYPE, packetClass);
      packetClass = namePacketClass;
      if (!flag) {
          if (packetClass == null) {
              packetClass = namePacketClass = loadClass(strings[4]);
          } else {
              packetClass=namePacketClass;
          }
      }
      // Registration here follows the same load-or-reuse rule as the attrs class above, with the
      // name class.
      registerPacket(104, packetClass);
      packetClass = statusPacketClass;
      if (!flag) {
          if (packetClass == null) {
              packetClass = statusPacketClass = loadClass(strings[3]);
          } else {
              packetClass=statusPacketClass;
          }
      }
      registerPacket(SshFxpStatus.TYPE, packetClass);
      if(flag) {
          ToggleState.state=!ToggleState.state;
      }
  }

  /**
   * Every file this client hands out is an SftpFile4 bound to this client.
   */
  public JFile getFile(String path) {
    ToggleState.requireNonNull(path);
    return new SftpFile4(path, this);
  }

  public JFile getFile(JFile parent, String child) {
    ToggleState.requireNonNull(parent);
    ToggleState.requireNonNull(child);
    // The parent must be an SftpFile4 because the SftpFile4 constructor used below requires that
    // type; strings[0] supplies the check's message.
    ToggleState.checkArgument(parent instanceof SftpFile4, strings[0]);
    return new SftpFile4((SftpFile4) parent, child, this);
  }

  public JFile getFile(JFile parent, String child, SftpFileAttributes attributes) {
      boolean flag = SftpRandomAccessFile2.state;
      ToggleState.requireNonNull(parent);
    ToggleState.requireNonNull(child);
    ToggleState.checkArgument(parent instanceof SftpFile4, strings[0]);
    // A null attributes value also makes this instanceof check false; strings[1] supplies the
    // message.
    ToggleState.checkArgument(attributes instanceof SftpFileAttributes2, strings[1]);
    SftpFile4 file=new SftpFile4((SftpFile4) parent, child, (SftpFileAttributes2) attributes, this);
      // When ToggleState.state is true, SftpRandomAccessFile2.state is set to the inverse of its
      // value on entry, so false becomes true.
      if (ToggleState.state) {
          SftpRandomAccessFile2.state=!flag;
      }
      return file;
  }

  public void mkdir(String path, SftpFileAttributes attributes) throws SftpException {
    // The cast throws ClassCastException for any attributes object that is not
    // SftpFileAttributes2; a null value passes the cast.
    sendStatusRequest(new SshFxpMkdir2(path, (SftpFileAttributes2) attributes));
  }

  public SftpFileAttributes stat(String path) throws SftpException {
    // stat, lstat and fstat all request the same fields through getStatFlags.
    return getStat(new SshFxpStat2(path, getStatFlags()));
  }

  /**
   * Asks for create time, owner and group, permissions and size; a new flags object is built on
   * each call, and a subclass can override this to ask for more.
   */
  protected AttributePresenceFlags2 getStatFlags() {
    AttributePresenceFlags2 flags = new AttributePresenceFlags2();
    flags.setCreateTimePresent();
    flags.setOwnerGroupPresent();
    flags.setPermissionsPresent();
    flags.setSizePresent();
    return flags;
  }

  public SftpFileAttributes lstat(String path) throws SftpException {
    return getStat(new SshFxpLstat2(path, getStatFlags()));
  }

  public SftpFileAttributes fstat(byte[] handle) throws SftpException {
    // The handle is a byte array such as one returned by open.
    return getStat(new SshFxpFstat2(handle, getStatFlags()));
  }

  public void setStat(String path, SftpFileAttributes attributes) throws SftpException {
    // As in mkdir, attributes of another SftpFileAttributes type fail the cast.
    sendStatusRequest(new SshFxpSetstat2(path, (SftpFileAttributes2) attributes));
  }

  public void setFstat(byte[] handle, SftpFileAttributes attributes) throws SftpException {
    sendStatusRequest(new SshFxpFsetstat2(handle, (SftpFileAttributes2) attributes));
  }

  public byte[] open(String path, JFileOpenFlags flags, JAcl$Mask acl, SftpFileAttributes attributes) throws SftpException {
    // Builds the version 4 open request with flags and access mask and returns the handle bytes
    // that the packet form of open yields.
    return open(new SshFxpOpen2(path, flags, acl, (SftpFileAttributes2) attributes));
  }

  private static final String[] strings;
  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original as its
   * cause, so setupReader need not declare it.
   */
  static Class loadClass(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
  }
  // Decodes the string constants.
  static {
    // Five constants: indices 0 and 1 are argument-check messages, and 2, 4 and 3 are the class
    // names loaded for the attrs, name and status replies.
    String values[] = new String[5];
    char chars[] = "".toCharArray();
    int i = chars.length;
    for (int j = 0; i > j; j++) {
      char c = chars[j];
      char key;
      switch (j % 5) {
        case 0: // '\0'
          key = '^';
          break;
        case 1: // '\001'
          key = 'm';
          break;
        case 2: // '\002'
          key = '\016';
          break;
        case 3: // '\003'
          key = 'W';
          break;
        default:
          key = 'x';
          break;
      }
      chars[j] = (char) (c ^ key);
    }

    values[0] = (new String(chars)).intern();
    char chars1[] = "".toCharArray();
    int length1 = chars1.length;
    for (int k = 0; length1 > k; k++) {
      char ch1 = chars1[k];
      char key1;
      switch (k % 5) {
        case 0: // '\0'
          key1 = '^';
          break;
        case 1: // '\001'
          key1 = 'm';
          break;
        case 2: // '\002'
          key1 = '\016';
          break;
        case 3: // '\003'
          key1 = 'W';
          break;
        default:
          key1 = 'x';
          break;
      }
      chars1[k] = (char) (ch1 ^ key1);
    }

    values[1] = (new String(chars1)).intern();
    char chars2[] = "".toCharArray();
    int length2 = chars2.length;
    for (int m = 0; length2 > m; m++) {
      char ch2 = chars2[m];
      char key2;
      switch (m % 5) {
        case 0: // '\0'
          key2 = '^';
          break;
        case 1: // '\001'
          key2 = 'm';
          break;
        case 2: // '\002'
          key2 = '\016';
          break;
        case 3: // '\003'
          key2 = 'W';
          break;
        default:
          key2 = 'x';
          break;
      }
      chars2[m] = (char) (ch2 ^ key2);
    }

    values[2] = (new String(chars2)).intern();
    char chars3[] = "".toCharArray();
    int length3 = chars3.length;
    for (int n = 0; length3 > n; n++) {
      char ch3 = chars3[n];
      char key3;
      switch (n % 5) {
        case 0: // '\0'
          key3 = '^';
          break;
        case 1: // '\001'
          key3 = 'm';
          break;
        case 2: // '\002'
          key3 = '\016';
          break;
        case 3: // '\003'
          key3 = 'W';
          break;
        default:
          key3 = 'x';
          break;
      }
      chars3[n] = (char) (ch3 ^ key3);
    }

    values[3] = (new String(chars3)).intern();
    char chars4[] = "".toCharArray();
    int length4 = chars4.length;
    for (int p = 0; length4 > p; p++) {
      char ch4 = chars4[p];
      char key4;
      switch (p % 5) {
        case 0: // '\0'
          key4 = '^';
          break;
        case 1: // '\001'
          key4 = 'm';
          break;
        case 2: // '\002'
          key4 = '\016';
          break;
        case 3: // '\003'
          key4 = 'W';
          break;
        default:
          key4 = 'x';
          break;
      }
      chars4[p] = (char) (ch4 ^ key4);
    }

    values[4] = (new String(chars4)).intern();
    strings = values;
  }
}
