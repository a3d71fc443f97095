/*
 * Converts a directory-start message to and from one text line. storeMessage writes 'D', a fixed
 * mode string, a zero size and the directory name, ending with a newline, and encodes the line
 * with the charset named in strings[0]. restoreMessage reads a line and keeps only the name.
 * getMessageClass loads the message class by name once and caches it in a static field.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DirectoryMessageAssembler extends MessageAssembler {
   private static final byte   messageCode = 68;
   /**
    * Fixed mode text written into every outgoing directory line; mode values in incoming lines are
    * not kept.
    */
   private static final String modeString;

   static Class messageClass;

   public byte getMessageCode() {
      return messageCode;
   }

   public Class getMessageClass() {
      boolean bypass = bypassChecks;
      if (!bypass) {
         if (messageClass == null) {
            // In this class the class name is strings[1], while strings[0] names the charset.
            messageClass = (loadClass(strings[1]));
         } else {
            return messageClass;
         }
      }
      return messageClass;
   }

   public Message restoreMessage(InputStream is) throws IOException {
      String message = readMessageLine(is);
      // A limit of 3 keeps spaces in the name: a line "mode 0 my dir" splits into "mode", "0" and
      // "my dir", and only the third token is used.
      String[] tokens = message.split(" ", 3);
      return new DirectoryMessage(tokens[2]);
   }

   public void storeMessage(Message message, OutputStream os) throws IOException {
      assertSupported(message);

      StringBuffer buffer = new StringBuffer();
      // The literal 'D' has the same value as messageCode 68.
      buffer.append('D');
      buffer.append(modeString);
      buffer.append(" ");
      // The size field is always written as 0.
      buffer.append(0);
      buffer.append(" ");
      buffer.append(((DirectoryMessage)message).getName());
      buffer.append('\n');
      // The charset is looked up by the name in strings[0]; an unknown name makes getBytes throw
      // UnsupportedEncodingException, which is an IOException.
      os.write(buffer.toString()
                     .getBytes(strings[0]));
   }

   static Class loadClass(String s) {
      try {
         return Class.forName(s);
      } catch (ClassNotFoundException ex) {
         NoClassDefFoundError err = new NoClassDefFoundError();
         err.initCause(ex);
         throw err;
      }
   }

   private static final String[] strings;

   // Decodes the class's string constants.
   static {
      String[] decoded = new String[2];
      char[] chars;
      int index;
      int key;
      chars = "".toCharArray();
      index = 0;
      while (chars.length > index) {
         int slot = index % 5;
         if (slot == 0) {
            key = 112;
         } else if (slot == 1) {
            key = 77;
         } else if (slot == 2) {
            key = 31;
         } else if (slot == 3) {
            key = 8;
         } else {
            key = 120;
         }
         // Each of the three constants is XORed with the same five keys, chosen by position modulo
         // 5.
         chars[index] = (char)(chars[index] ^ key);
         index++;
      }
      modeString = new String(chars).intern();
      chars = "".toCharArray();
      index = 0;
      while (chars.length > index) {
         int slot = index % 5;
         if (slot == 0) {
            key = 112;
         } else if (slot == 1) {
            key = 77;
         } else if (slot == 2) {
            key = 31;
         } else if (slot == 3) {
            key = 8;
         } else {
            key = 120;
         }
         chars[index] = (char)(chars[index] ^ key);
         index++;
      }
      decoded[0] = new String(chars).intern();
      chars = "".toCharArray();
      index = 0;
      while (chars.length > index) {
         int slot = index % 5;
         if (slot == 0) {
            key = 112;
         } else if (slot == 1) {
            key = 77;
         } else if (slot == 2) {
            key = 31;
         } else if (slot == 3) {
            key = 8;
         } else {
            key = 120;
         }
         chars[index] = (char)(chars[index] ^ key);
         index++;
      }
      decoded[1] = new String(chars).intern();
      strings = decoded;
   }
}
