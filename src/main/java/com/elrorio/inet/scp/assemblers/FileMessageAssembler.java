/*
 * Reads and writes the file-header message, a text line made of 'C' plus commandTail, then the
 * length and the name separated by spaces, ending in a newline. restoreMessage splits the line it
 * reads into at most three fields, parses the second as the length and takes the third as the
 * name. storeMessage checks the type, builds the line in a StringBuffer and writes it in one call.
 * After writing, it can change the static bypassChecks flag, which every assembler reads.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileMessageAssembler
  extends MessageAssembler
{
  private static final byte messageCode = 67;
  /**
   * Written between 'C' and the first space; restoreMessage never reads parts[0], so this field is
   * not checked on input.
   */
  private static final String commandTail;
  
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
    // The limit of 3 keeps spaces inside the name, so "X 1024 my file.txt" yields length 1024 and
    // name "my file.txt". A line with fewer than three fields throws
    // ArrayIndexOutOfBoundsException, and a length that is not a number throws
    // NumberFormatException.
    String[] parts = line.split(" ", 3);
    return new FileMessage(parts[2], Long.parseLong(parts[1]));
  }
  
  public void storeMessage(Message message, OutputStream stream)
    throws IOException
  {
    // The flag is copied before assertSupported runs, so the change made after the write is based
    // on the value at entry.
    boolean bypass = bypassChecks;
    assertSupported(message);
    StringBuffer buffer = new StringBuffer();
    buffer.append('C');
    buffer.append(commandTail);
    buffer.append(" ");
    buffer.append(((FileMessage)message).getLength());
    buffer.append(" ");
    buffer.append(((FileMessage)message).getName());
    buffer.append('\n');
    stream.write(buffer.toString().getBytes(strings[1]));
    // When ToggleState.state is true, bypassChecks becomes the opposite of its value at entry;
    // otherwise it stays as it was.
    if (ToggleState.state) {
      bypassChecks = !bypass;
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
    // Three values are built, each char XORed with one of five keys chosen by its position modulo
    // 5: commandTail, then the class name, then the charset.
    String[] decoded = new String[2];
    char[] chars1 = "".toCharArray();
    for (int i = 0; i < chars1.length; i++)
    {
      int ch = chars1[i];
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 87;
        break;
      case 1: 
        key = 92;
        break;
      case 2: 
        key = 8;
        break;
      case 3: 
        key = 22;
        break;
      default: 
        key = 77;
      }
      chars1[i] = ((char)(ch ^ key));
    }
    String str1 = new String(chars1).intern();
    commandTail = str1;
    
    char[] chars2 = "".toCharArray();
    for (int i = 0; i < chars2.length; i++)
    {
      int ch = chars2[i];
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 87;
        break;
      case 1: 
        key = 92;
        break;
      case 2: 
        key = 8;
        break;
      case 3: 
        key = 22;
        break;
      default: 
        key = 77;
      }
      chars2[i] = ((char)(ch ^ key));
    }
    String str2 = new String(chars2).intern();
    decoded[0] = str2;
    
    char[] chars3 = "".toCharArray();
    for (int i = 0; i < chars3.length; i++)
    {
      int ch = chars3[i];
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 87;
        break;
      case 1: 
        key = 92;
        break;
      case 2: 
        key = 8;
        break;
      case 3: 
        key = 22;
        break;
      default: 
        key = 77;
      }
      chars3[i] = ((char)(ch ^ key));
    }
    String str3 = new String(chars3).intern();
    decoded[1] = str3;
    
    strings = decoded;
  }
}
