/*
 * Converts time messages between milliseconds in TimeMessage and a text line in whole seconds.
 * restoreMessage splits the line on spaces, parses fields 0 and 2 and multiplies each by 1000.
 * storeMessage writes 'T', the modification time, 0, the access time and 0, separated by spaces
 * and ended by a newline, with the times divided by 1000. When bypassChecks is set at entry, a
 * store also flips the shared ToggleState.state.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.util.StringUtil;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TimeMessageAssembler
  extends MessageAssembler
{
  private static final byte messageCode = 84;
  /**
   * The factor between seconds on the wire and milliseconds in TimeMessage.
   */
  private static final int millisPerSecond = 1000;
  
  public byte getMessageCode()
  {
    return messageCode;
  }
  
  static Class messageClass;
  
  public Class getMessageClass()
  {
    Class cachedClass = messageClass;
    if (!bypassChecks) {
      if (cachedClass == null) {
        cachedClass = messageClass = classForName(strings[0]);
      } else {
        cachedClass = messageClass;
      }
    }
    return cachedClass;
  }
  
  public Message restoreMessage(InputStream stream)
    throws IOException
  {
    String line = readMessageLine(stream);
    String[] parts = StringUtil.split(line, " ", false);
    // Fields 1 and 3 are ignored, so "1500 0 1600 0" gives 1500000 and 1600000. Values above
    // Long.MAX_VALUE / 1000 overflow without an error.
    return new TimeMessage(Long.parseLong(parts[0]) * millisPerSecond, Long.parseLong(parts[2]) * millisPerSecond);
  }
  
  public void storeMessage(Message message, OutputStream stream)
    throws IOException
  {
    boolean bypass = bypassChecks;
    assertSupported(message);
    StringBuffer buffer = new StringBuffer();
    buffer.append('T');
    // Integer division drops the sub-second part, so 1999 ms is written as 1.
    buffer.append(((TimeMessage)message).getModificationTime() / millisPerSecond);
    buffer.append(" ");
    // A fixed 0 follows each time value.
    buffer.append(0);
    buffer.append(" ");
    buffer.append(((TimeMessage)message).getAccessTime() / millisPerSecond);
    buffer.append(" ");
    buffer.append(0);
    buffer.append('\n');
    stream.write(buffer.toString().getBytes(strings[1]));
    // Uses the flag value copied before assertSupported, not the current one.
    if (bypass) {
      ToggleState.state = !ToggleState.state;
    }
  }
  
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
  
  /**
   * Index 0 is the message class name and index 1 the charset used when storing.
   */
  private static final String[] strings;
  
  // decodes the XOR-obfuscated string constants
  static
  {
    // Each entry is built by XORing every char with one of five keys chosen by its position modulo
    // 5.
    String[] decoded = new String[2];
    char[] chars1 = "".toCharArray();
    for (int i = 0; i < chars1.length; i++)
    {
      int ch = chars1[i];
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 67;
        break;
      case 1: 
        key = 80;
        break;
      case 2: 
        key = 116;
        break;
      case 3: 
        key = 72;
        break;
      default: 
        key = 85;
      }
      chars1[i] = ((char)(ch ^ key));
    }
    String str1 = new String(chars1).intern();
    decoded[0] = str1;
    
    char[] chars2 = "".toCharArray();
    for (int i = 0; i < chars2.length; i++)
    {
      int ch = chars2[i];
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 67;
        break;
      case 1: 
        key = 80;
        break;
      case 2: 
        key = 116;
        break;
      case 3: 
        key = 72;
        break;
      default: 
        key = 85;
      }
      chars2[i] = ((char)(ch ^ key));
    }
    String str3 = new String(chars2).intern();
    decoded[1] = str3;
    
    strings = decoded;
  }
}
