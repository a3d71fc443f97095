/*
 * Uploads a single stream of data as one remote file named remoteName over an SCP session. The
 * caller supplies the data through setInput and may also set a File, whose length is then
 * announced. Without a File, execute reads the whole stream into memory to learn its length. After
 * the remote side's first OK, it sends the modification time, a file header with the length, the
 * data and a closing OK status in that order. Each reply is checked, and the session is closed
 * even on failure.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.ToggleState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * <code>UploadFileRequest</code> is a request for uploading a file or otherwise
 * arbitrary stream of data via SCP.
 */
public final class UploadFileRequest extends AbstractRequest {
   /**
    * Only its length is used; its contents are not read, because the bytes always come from input.
    */
   private File        file;
   private InputStream input;
   /**
    * Passed to sendFileTime as is; it stays 0 unless setFileModificationTime is called.
    */
   private long        fileModificationTime;

   public UploadFileRequest(MessageFactory messageFactory) {
      super(messageFactory);
   }

   public void setFile(File file) {
      this.file = file;
   }

   public File getFile() {
      return file;
   }

   public InputStream getInput() {
      return input;
   }

   public void setInput(InputStream input) {
      this.input = input;
   }

   public long getFileModificationTime() {
      return fileModificationTime;
   }

   public void setFileModificationTime(long fileModificationTime) {
      this.fileModificationTime = fileModificationTime;
   }

   public boolean isValid() {
      // A File alone is not enough, because the stream is the only data source.
      return (super.isValid() && input != null);
   }

   public void execute(SshConnection connection) throws IOException {
      ToggleState.checkState(isValid(), strings);

      ClientSession session = new ClientSession(connection, getCommandLine(command), messageFactory);
      session.setUploadingBufferSize(bufferSize);
      // The remote file name is set on the session before any data moves.
      session.setFilename(remoteName);
      session.setListener(listener);
      try {
         session.assertStatusOk(session.receiveMessage());
         sendFileTime(fileModificationTime, session);

         // the upload length is taken from the file, the data from the stream; a stream alone is read first
         InputStream data = input;
         long length;
         if (file != null) {
            length = getFile().length();
         } else {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // Reads in 8192-byte chunks until end of stream; 20000 bytes arrive as 8192, 8192 and
            // 3616, giving length 20000 and a fresh in-memory stream to replay.
            for (int count; (count = input.read(chunk)) != -1; ) {
               buffer.write(chunk, 0, count);
            }
            data = new ByteArrayInputStream(buffer.toByteArray());
            length = buffer.size();
         }

         session.assertStatusOk(session.sendRequest(new FileMessage(remoteName, length)));
         // input is never closed in this method, so the caller keeps ownership of it.
         session.upload(data, length);

         // Ends the file's data; the reply must be OK or the upload fails.
         session.assertStatusOk(session.sendRequest(STATUS_OK));
      } finally {
         session.close();
      }
   }

   private static final String command;

   private static final String strings;

   // Decodes the class's string constants.
   static {
      char[] chars;
      int index;
      int key;
      chars = "".toCharArray();
      index = 0;
      while (chars.length > index) {
         int slot = index % 5;
         if (slot == 0) {
            key = 43;
         } else if (slot == 1) {
            key = 7;
         } else if (slot == 2) {
            key = 23;
         } else if (slot == 3) {
            key = 80;
         } else {
            key = 81;
         }
         // Uses the same five-slot XOR scheme as the other constants, with this class's own set of
         // keys.
         chars[index] = (char)(chars[index] ^ key);
         index++;
      }
      strings = new String(chars).intern();
      chars = "".toCharArray();
      index = 0;
      while (chars.length > index) {
         int slot = index % 5;
         if (slot == 0) {
            key = 43;
         } else if (slot == 1) {
            key = 7;
         } else if (slot == 2) {
            key = 23;
         } else if (slot == 3) {
            key = 80;
         } else {
            key = 81;
         }
         chars[index] = (char)(chars[index] ^ key);
         index++;
      }
      command = new String(chars).intern();
   }
}
