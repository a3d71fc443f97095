/*
 * Converts an error message to and from its wire form, which is a single code byte, the message
 * text and a newline. restoreMessage wraps the whole line returned by readMessageLine in an
 * ErrorMessage. storeMessage builds the byte array by hand around the encoded text.
 * getMessageClass loads the message class by name on first use and keeps it in a static field.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.ErrorMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ErrorMessageAssembler extends MessageAssembler {
   /**
    * Code 1 is written as a raw byte value, not as a character.
    */
   private static final byte messageCode = 1;

   static Class messageClass;

   public byte getMessageCode() {
      return messageCode;
   }

   public Class getMessageClass() {
      boolean bypass = bypassChecks;
      if (!bypass) {
         if (messageClass == null) {
            messageClass = (loadClass(strings[0]));
         } else {
            return messageClass;
         }
      }
      return messageClass;
   }

   public Message restoreMessage(InputStream is) throws IOException {
      // No tokens are split off, so the entire line becomes the error text.
      String message = readMessageLine(is);
      return new ErrorMessage(message);
   }

   public void storeMessage(Message message, OutputStream os) throws IOException {
      assertSupported(message);

      byte[] bytes = ((ErrorMessage)message).getMessage()
                                            .getBytes(strings[1]);

      // Two extra bytes hold the code and the newline; a 12-byte text gives a 14-byte array with
      // the code at 0, the text at 1 to 12 and the newline at 13.
      byte[] msg = new byte[bytes.length + 2];
      msg[0] = getMessageCode();
      System.arraycopy(bytes, 0, msg, 1, bytes.length);
      msg[msg.length - 1] = (byte)'\n';
      os.write(msg);
   }

   /**
    * As in the other assemblers, a missing class surfaces as NoClassDefFoundError with the lookup
    * failure as its cause.
    */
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
            key = 116;
         } else if (slot == 1) {
            key = 51;
         } else if (slot == 2) {
            key = 16;
         } else if (slot == 3) {
            key = 62;
         } else {
            key = 121;
         }
         // Position modulo 5 selects one of five XOR keys for each character.
         chars[index] = (char)(chars[index] ^ key);
         index++;
      }
      decoded[0] = new String(chars).intern();
      chars = "".toCharArray();
      index = 0;
      while (chars.length > index) {
         int slot = index % 5;
         if (slot == 0) {
            key = 116;
         } else if (slot == 1) {
            key = 51;
         } else if (slot == 2) {
            key = 16;
         } else if (slot == 3) {
            key = 62;
         } else {
            key = 121;
         }
         chars[index] = (char)(chars[index] ^ key);
         index++;
      }
      decoded[1] = new String(chars).intern();
      strings = decoded;
   }
}
