/*
 * Base type for assemblers that each handle one message kind, given by a code byte and the Message
 * class it accepts, and that restore messages from a stream and store them to one. Subclasses use
 * readMessageLine to read a text field that ends in a newline. They use assertSupported to check a
 * message's type before writing it. The public static bypassChecks flag is shared by every
 * subclass.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.ToggleState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class MessageAssembler
{
  protected static final String SP = " ";
  protected static final String ENCODING;
  protected static final char EOL = '\n';
  /**
   * Read at entry by readMessageLine and by the subclasses' getMessageClass.
   * FileMessageAssembler.storeMessage writes to it.
   */
  public static boolean bypassChecks;
  
  public abstract byte getMessageCode();
  
  public abstract Class getMessageClass();
  
  public abstract Message restoreMessage(InputStream stream)
    throws IOException;
  
  public abstract void storeMessage(Message message, OutputStream stream)
    throws IOException;
  
  /**
   * Reads one byte at a time and stops at a newline or at end of stream; the newline is consumed
   * but not returned. For the bytes "ab\ncd" it returns "ab" and leaves the stream at 'c'. If
   * bypassChecks is set, it stops after the first byte. An empty stream gives an empty string.
   */
  protected String readMessageLine(InputStream stream)
    throws IOException
  {
    boolean bypass = bypassChecks;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    int read;
    while (((read = stream.read()) > -1) && (read != EOL))
    {
      buffer.write(read);
      if (bypass) {
        break;
      }
    }
    return new String(buffer.toByteArray(), ENCODING);
  }
  
  /**
   * A null message throws NullPointerException at getClass before ToggleState.assertAssignable is
   * reached.
   */
  protected void assertSupported(Message message)
  {
    ToggleState.assertAssignable(message.getClass(), getMessageClass(), strings);
  }
  
  /**
   * A single text passed as the third argument to ToggleState.assertAssignable.
   */
  private static final String strings;
  
  // decodes the XOR-obfuscated string constants
  static
  {
    // Both constants are built by XORing each char with one of five keys chosen by its position
    // modulo 5; the second value becomes ENCODING, the charset readMessageLine decodes with.
    char[] chars1 = "".toCharArray();
    for (int i = 0; i < chars1.length; i++)
    {
      int ch = chars1[i];
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 76;
        break;
      case 1: 
        key = 33;
        break;
      case 2: 
        key = 112;
        break;
      case 3: 
        key = 95;
        break;
      default: 
        key = 8;
      }
      chars1[i] = ((char)(ch ^ key));
    }
    String str1 = new String(chars1).intern();
    strings = str1;
    
    char[] chars2 = "".toCharArray();
    for (int i = 0; i < chars2.length; i++)
    {
      int ch = chars2[i];
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 76;
        break;
      case 1: 
        key = 33;
        break;
      case 2: 
        key = 112;
        break;
      case 3: 
        key = 95;
        break;
      default: 
        key = 8;
      }
      chars2[i] = ((char)(ch ^ key));
    }
    String str2 = new String(chars2).intern();
    ENCODING = str2;
  }
}
