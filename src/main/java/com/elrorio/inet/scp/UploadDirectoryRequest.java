/*
 * Uploads a set of local files and directories to a remote path over an SSH connection by driving
 * an SCP session. execute opens a ClientSession and waits for the remote side's first status. It
 * then opens a directory named remoteName and walks each given entry depth-first. sendEntry passes
 * each entry's modification time to sendFileTime, then either recurses into a directory between a
 * directory message and a CdupMessage, or streams a file's bytes. Every sendRequest reply goes
 * through assertStatusOk, so a non-OK answer stops the walk with an exception, and the session is
 * closed in every case.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.CdupMessage;
import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.DebugFlags;
import com.elrorio.util.ToggleState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <code>UploadDirectoryRequest</code> is a request for uploading one or more
 * directories and/or files via SCP.
 */
public final class UploadDirectoryRequest extends AbstractRequest {
   /**
    * Private copy of the entries to upload; it stays null until setFiles is called, and while it
    * is null isValid is false.
    */
   private File[] files;

   public UploadDirectoryRequest(MessageFactory messageFactory) {
      super(messageFactory);
   }

   public File[] getFiles() {
      // Returns a copy so callers cannot reorder or replace the stored entries; the File objects
      // themselves are shared.
      return files.clone();
   }

   public void setFiles(File[] files) {
      ToggleState.checkNotNull(files);
      // The clone is taken after the null check, so later changes to the caller's array do not
      // affect the upload.
      this.files = files.clone();
   }

   public boolean isValid() {
      return (super.isValid() && files != null);
   }

   public void execute(SshConnection connection) throws IOException {
      // Fails before any connection work, with strings[1] as the message, when the inherited
      // settings or the files are missing.
      ToggleState.checkState(isValid(), strings[1]);

      ClientSession session = new ClientSession(connection, getCommandLine(uploadCommand), messageFactory);
      session.setUploadingBufferSize(bufferSize);
      session.setListener(listener);
      try {
         // The remote side must report OK before the first message is sent.
         session.assertStatusOk(session.receiveMessage());

         // With no entries there is no file time to copy, so the current clock is used; an empty
         // array still creates the remoteName directory and then closes it with CdupMessage.
         sendFileTime(files.length > 0 ? files[0].lastModified() : System.currentTimeMillis(), session);
         session.assertStatusOk(session.sendRequest(new DirectoryMessage(remoteName)));

         for (int i = 0; i < files.length; i++) {
            sendEntry(files[i], session);
         }

         // Closes the top-level directory opened above; on success every DirectoryMessage is
         // matched by one CdupMessage.
         session.assertStatusOk(session.sendRequest(new CdupMessage()));
      } finally {
         session.close();
      }
   }

   protected String getCommandLine(String command) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(command);
      // The option held in strings[0] is added only when times are preserved, and the line ends
      // with remotePath.
      if (preserveTime) {
         buffer.append(strings[0]);
      }
      return buffer.append("")
                   .append(remotePath)
                   .append("")
                   .toString();
   }

   private void sendEntry(File entry, ClientSession session) throws IOException {
      // The time is passed before the directory or file message so that it belongs to this entry.
      sendFileTime(entry.lastModified(), session);
      if (entry.isDirectory()) {
         sendDirectory(entry, session);
      } else {
         sendFile(entry, session);
      }
   }

   private void sendDirectory(File dir, ClientSession session) throws IOException {
      session.assertStatusOk(session.sendRequest(new DirectoryMessage(dir.getName())));
      // listFiles returns null when the path cannot be listed; throwing here stops the upload
      // instead of sending an empty directory.
      File[] files = dir.listFiles();
      if (files == null) {
         throw new IOException("cannot list directory " + dir);
      }
      for (int i = 0; i < files.length; i++) {
         sendEntry(files[i], session);
      }
      // Sent after all children, so the remote side is back in the parent before the next sibling
      // arrives.
      session.assertStatusOk(session.sendRequest(new CdupMessage()));
   }

   private void sendFile(File file, ClientSession session) throws IOException {
      session.assertStatusOk(session.sendRequest(new FileMessage(file.getName(), file.length())));
      // Opened only after the remote side accepts the file header, so a refused header leaves no
      // stream open.
      InputStream in = new FileInputStream(file);
      session.setFilename(file.getName());
      try {
         session.upload(in, file.length());
         // After the bytes, the OK status marks the end of this file's data and the reply is
         // checked.
         session.assertStatusOk(session.sendRequest(STATUS_OK));
      } finally {
         // Runs on success and on failure, so the local stream is released even when upload or the
         // status check throws.
         DebugFlags.closeQuietly(in);
      }
   }

   private static final String uploadCommand;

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
            key = 56;
         } else if (slot == 1) {
            key = 33;
         } else if (slot == 2) {
            key = 48;
         } else if (slot == 3) {
            key = 37;
         } else {
            key = 118;
         }
         // Each character is XORed with one of five keys chosen by its position modulo 5; position
         // 7, for example, uses slot 2 and key 48.
         chars[index] = (char)(chars[index] ^ key);
         index++;
      }
      uploadCommand = new String(chars).intern();
      chars = "".toCharArray();
      index = 0;
      while (chars.length > index) {
         int slot = index % 5;
         if (slot == 0) {
            key = 56;
         } else if (slot == 1) {
            key = 33;
         } else if (slot == 2) {
            key = 48;
         } else if (slot == 3) {
            key = 37;
         } else {
            key = 118;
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
            key = 56;
         } else if (slot == 1) {
            key = 33;
         } else if (slot == 2) {
            key = 48;
         } else if (slot == 3) {
            key = 37;
         } else {
            key = 118;
         }
         chars[index] = (char)(chars[index] ^ key);
         index++;
      }
      decoded[1] = new String(chars).intern();
      strings = decoded;
   }
}
