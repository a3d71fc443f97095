/*
 * Runs one SCP exchange over an SSH exec channel. The constructor starts the remote command and
 * takes its streams; sendRequest writes a message and blocks for the reply, and assertStatusOk
 * turns any reply other than OK into an IOException. upload then streams raw file bytes and
 * reports progress, using the buffer size, file name and listener set beforehand. close ends the
 * channel.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.ErrorMessage;
import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.DebugFlags;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One SCP run: the command line on an "exec" channel of the SSH connection, with messages read and written
 * through the message factory.
 */
public class ClientSession {

    private final Process channel;

    private final InputStream in;

    private final OutputStream out;

    private final MessageFactory messageFactory;

    private int bufferSize = 8192;

    private String filename;

    private UploadListener listener;

    public ClientSession(SshConnection connection, String commandLine, MessageFactory messageFactory)
            throws IOException {
        // The remote command starts here, so the session is live as soon as it is constructed.
        this.channel = connection.exec(commandLine);
        this.in = channel.getInputStream();
        this.out = channel.getOutputStream();
        this.messageFactory = messageFactory;
    }

    public void setUploadingBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public Message receiveMessage() throws IOException {
        return messageFactory.readMessage(in);
    }

    /**
     * Sends the message and returns the reply.
     */
    public Message sendRequest(Message message) throws IOException {
        messageFactory.writeMessage(message, out);
        // The flush must come before the read; otherwise the request can stay in the buffer while
        // this side waits for a reply.
        out.flush();
        return receiveMessage();
    }

    /**
     * Error and fatal-error replies become an IOException with their text. Any other message that
     * is not OK also throws, so only OkMessage passes.
     */
    public void assertStatusOk(Message message) throws IOException {
        if (message instanceof ErrorMessage) {
            throw new IOException("SCP error: " + ((ErrorMessage) message).getMessage());
        }
        if (message instanceof FatalErrorMessage) {
            throw new IOException("SCP fatal error: " + ((FatalErrorMessage) message).getMessage());
        }
        if (!(message instanceof OkMessage)) {
            throw new IOException("SCP reply is not OK: " + message);
        }
    }

    /**
     * Copies length bytes of the stream to the remote side.
     */
    public void upload(InputStream data, long length) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long done = 0;
        while (done < length) {
            // Each read asks for at most the bytes still due, so nothing past length is taken from
            // the stream. For example, a length of 10000 with an 8192 buffer reads 8192 and then
            // 1808.
            int count = data.read(buffer, 0, (int) Math.min(buffer.length, length - done));
            if (count < 0) {
                // A stream shorter than the stated length fails with an EOFException that says how
                // many bytes were copied.
                throw new EOFException("stream ended after " + done + " of " + length + " bytes");
            }
            out.write(buffer, 0, count);
            done += count;
            if (listener != null) {
                // The listener receives the running total rather than the chunk size, tagged with
                // the name set through setFilename.
                listener.bytesUploaded(filename, done);
            }
        }
        out.flush();
    }

    public void close() {
        // Closes only the output stream and then destroys the channel.
        DebugFlags.closeQuietly(out);
        channel.destroy();
    }
}
