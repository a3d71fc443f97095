/*
 * Converts the end-of-directory message to and from its wire form. storeMessage writes the message
 * code followed by a newline. restoreMessage reads the single byte that follows and, if it is a
 * newline, returns one shared CdupMessage created when the class loads. getMessageClass resolves
 * the message class by name on first use and caches it.
 */
package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.CdupMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CdupMessageAssembler extends MessageAssembler {
   private static final byte messageCode = 69;

   /**
    * Created once in the static initializer, after strings; every successful restore returns this
    * same object.
    */
   private static final CdupMessage cdupMessage;

   /**
    * Static cache shared by all instances and filled on the first getMessageClass call.
    */
   static Class messageClass;

   public byte getMessageCode() {
      return messageCode;
   }

   public Class getMessageClass() {
      // When bypassChecks is set, the field is returned without loading, so it may still be null.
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
      int read = is.read();
      boolean bypass = bypassChecks;
      if (!bypass) {
         // With bypassChecks set, end of stream (-1) skips this test but then fails the newline
         // check below, so it throws the same error either way.
         if (read == -1) {
            throw new IOException(strings[1]);
         }
      }

      if (read == '\n') {
         return cdupMessage;
      } else {
         throw new IOException(strings[1]);
      }
   }

   public void storeMessage(Message message, OutputStream os) throws IOException {
      assertSupported(message);

      // Exactly two bytes, the code 69 and a newline, which is the byte restoreMessage expects to
      // read.
      byte[] msg = new byte[2];
      msg[0] = getMessageCode();
      msg[1] = (byte)'\n';
      os.write(msg);
   }

   static Class loadClass(String s) {
      try {
         return Class.forName(s);
      } catch (ClassNotFoundException ex) {
         // Turns the checked exception into an Error that keeps the lookup failure as its cause,
         // so callers need no throws clause.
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
            key = 73;
         } else if (slot == 1) {
            key = 105;
         } else if (slot == 2) {
            key = 83;
         } else if (slot == 3) {
            key = 67;
         } else {
            key = 21;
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
            key = 73;
         } else if (slot == 1) {
            key = 105;
         } else if (slot == 2) {
            key = 83;
         } else if (slot == 3) {
            key = 67;
         } else {
            key = 21;
         }
         chars[index] = (char)(chars[index] ^ key);
         index++;
      }
      decoded[1] = new String(chars).intern();
      strings = decoded;
      cdupMessage = new CdupMessage();
   }
}
