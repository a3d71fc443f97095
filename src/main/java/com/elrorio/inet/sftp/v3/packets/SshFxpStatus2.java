/*
 * Extends the base status reply with a message and a language tag carried as two strings after the
 * status code. readFrom reads the 32-bit id, a 32-bit status code, the message and the tag, builds
 * the packet and then sets its id. writeTo writes the superclass fields and then the two strings
 * in the same order. toString joins the superclass text with labelled message and tag, and flips
 * the shared ToggleState.state flag whenever the static counter, which SshFxpSymlink.toString
 * increments, is non-zero.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus2 extends SshFxpStatus {

  /**
   * Both are final and set once in the constructor, after the null checks on each.
   */
  protected final String message;
  protected final String languageTag;

  public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    long id = SshUint32.readLongFrom(in);
    // Java evaluates arguments left to right, so the status code is read before the message and
    // the message before the tag, matching the wire order.
    SftpPacket result = new SshFxpStatus2(
          SshUint32.readIntFrom(in),
          SshString.readValue(in, encoding),
          SshString.readValue(in, encoding));
    result.setId(id);
    return result;
  }

  public SshFxpStatus2(int statusCode, String message, String languageTag) {
    super(statusCode);
    ToggleState.requireNonNull(message);
    ToggleState.requireNonNull(languageTag);
    this.message = message;
    this.languageTag = languageTag;
  }

  public String getMessage() {
    return message;
  }

  public String getLanguageTag() {
    return languageTag;
  }

  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException {
    super.writeTo(out, encoding);
    // The message must precede the tag here, as readFrom reads them in that order.
    SshString.writeValue(message, encoding, out);
    SshString.writeValue(languageTag, encoding, out);
  }

  @Override
  public String toString() {
    // The static counter is copied once, so the check below uses its value from the start of this
    // call.
    int counter = SshFxpStatus2.counter;
    StringBuffer sb = new StringBuffer();
    sb.append(super.toString());
    sb.append(strings[0]).append(message);
    sb.append(strings[1]).append(languageTag).append("");
    String result = sb.toString();
    // With a non-zero counter every call inverts the flag, so two calls with counter 1 leave
    // ToggleState.state as it began.
    if (counter != 0) {
      ToggleState.state = !ToggleState.state;
    }
    return result;
  }

  private static final String strings[];
  /**
   * Public and mutable; SshFxpSymlink.toString writes it and toString here reads it.
   */
  public static int counter = 0;
  // Decodes the string constants.
  static {
    // Builds two labels, used before the message and before the tag, with the same five-key cycle
    // as each loop below.
    String values[] = new String[2];
    char chars[] = "".toCharArray();
    int i = chars.length;
    for (int j = 0; i > j; j++) {
      char c = chars[j];
      char key;
      switch (j % 5) {
        case 0: // '\0'
          key = 'o';
          break;
        case 1: // '\001'
          key = '\031';
          break;
        case 2: // '\002'
          key = 'Y';
          break;
        case 3: // '\003'
          key = '\b';
          break;
        default:
          key = 'W';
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
          key1 = 'o';
          break;
        case 1: // '\001'
          key1 = '\031';
          break;
        case 2: // '\002'
          key1 = 'Y';
          break;
        case 3: // '\003'
          key1 = '\b';
          break;
        default:
          key1 = 'W';
          break;
      }
      chars1[k] = (char) (ch ^ key1);
    }

    values[1] = (new String(chars1)).intern();
    strings = values;
  }
}
