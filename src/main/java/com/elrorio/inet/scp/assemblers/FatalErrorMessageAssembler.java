/*
 * Reads and writes the fatal-error message, which on the wire is code byte 2, then the message
 * text, then a newline. restoreMessage reads up to the next newline with the shared
 * readMessageLine and wraps the text in a FatalErrorMessage. storeMessage checks the message type,
 * builds the whole frame in one array and writes it with a single call. The message class is
 * looked up by name from the strings table on first use and then kept in messageClass.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FatalErrorMessageAssembler
  extends MessageAssembler
{
  /**
   * Written as the first byte of every frame that storeMessage produces.
   */
  private static final byte messageCode = 2;
  
  public byte getMessageCode()
  {
    return messageCode;
  }
  
  static Class messageClass;
  
  /**
   * While bypassChecks is false, the class is resolved on the first call and cached. While it is
   * true, the cached field is returned as it is, which is null if no earlier call resolved it.
   */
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
    return new FatalErrorMessage(line);
  }
  
  public void storeMessage(Message message, OutputStream stream)
    throws IOException
  {
    assertSupported(message);
    // The charset is named by strings[1]; an unknown name makes getBytes throw
    // UnsupportedEncodingException, which is an IOException.
    byte[] text = ((FatalErrorMessage)message).getMessage().getBytes(strings[1]);
    // Two extra slots hold the code byte and the newline, so a 3-byte text such as "err" gives the
    // 5-byte frame 2,'e','r','r','\n'.
    byte[] frame = new byte[text.length + 2];
    frame[0] = messageCode;
    System.arraycopy(text, 0, frame, 1, text.length);
    frame[(frame.length - 1)] = EOL;
    stream.write(frame);
  }
  
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      // Turns the checked exception into an Error that keeps the cause, so callers need not
      // declare it.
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
    // Each entry is built by XORing every char with one of five keys, chosen by its position
    // modulo 5.
    String[] decoded = new String[2];
    char[] chars1 = "".toCharArray();
    for (int i = 0; i < chars1.length; i++)
    {
      int ch = chars1[i];
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 61;
        break;
      case 1: 
        key = 76;
        break;
      case 2: 
        key = 83;
        break;
      case 3: 
        key = 87;
        break;
      default: 
        key = 79;
      }
      chars1[i] = ((char)(ch ^ key));
    }
    String str = new String(chars1).intern();
    decoded[0] = str;
    
    char[] chars2 = "".toCharArray();
    for (int i = 0; i < chars2.length; i++)
    {
      int ch = chars2[i];
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 61;
        break;
      case 1: 
        key = 76;
        break;
      case 2: 
        key = 83;
        break;
      case 3: 
        key = 87;
        break;
      default: 
        key = 79;
      }
      chars2[i] = ((char)(ch ^ key));
    }
    String str2 = new String(chars2).intern();
    decoded[1] = str2;
    
    strings = decoded;
  }
}
