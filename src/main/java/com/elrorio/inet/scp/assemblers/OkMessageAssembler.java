/*
 * Reads and writes the acknowledgement message, which is only the code byte 0 with no text after
 * it. storeMessage checks the type and writes that single byte. restoreMessage reads nothing and
 * returns one shared OkMessage. The message class is looked up by name on first use and cached in
 * messageClass.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class OkMessageAssembler
  extends MessageAssembler
{
  private static final byte messageCode = 0;
  /**
   * Every call to restoreMessage returns this same object.
   */
  private static final OkMessage okMessage = new OkMessage();
  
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
        cachedClass = messageClass = classForName(strings);
      } else {
        cachedClass = messageClass;
      }
    }
    return cachedClass;
  }
  
  /**
   * Takes no bytes from the stream, because nothing follows the code byte.
   */
  public Message restoreMessage(InputStream stream)
  {
    return okMessage;
  }
  
  public void storeMessage(Message message, OutputStream stream)
    throws IOException
  {
    assertSupported(message);
    // write(int) keeps the low 8 bits, so exactly one byte, 0, is written.
    stream.write(messageCode);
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
   * The class name resolved by getMessageClass.
   */
  private static final String strings;
  
  // decodes the XOR-obfuscated string constant
  static
  {
    char[] chars1 = "".toCharArray();
    for (int i = 0; i < chars1.length; i++)
    {
      int ch = chars1[i];
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 108;
        break;
      case 1: 
        key = 18;
        break;
      case 2: 
        key = 19;
        break;
      case 3: 
        key = 85;
        break;
      default: 
        key = 46;
      }
      chars1[i] = ((char)(ch ^ key));
    }
    String str = new String(chars1).intern();
    strings = str;
  }
}
