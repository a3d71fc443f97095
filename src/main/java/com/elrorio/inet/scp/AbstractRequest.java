/*
 * Base for SCP requests. It holds the remote target, the copy buffer size, the progress listener
 * and the time-preservation flag, all set through setters before use. Subclasses build the remote
 * command line from the path and send the optional time message through a ClientSession, which
 * rejects any reply other than OK.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;

import java.io.IOException;

/**
 * The settings shared by the SCP requests: where the upload goes, its buffer size and listener, and whether
 * times are sent.
 */
public abstract class AbstractRequest {

    /**
     * OkMessage carries no state, so one instance serves every request.
     */
    protected static final Message STATUS_OK = new OkMessage();

    protected final MessageFactory messageFactory;

    /**
     * The default copy buffer is 8192 bytes unless setBufferSize changes it.
     */
    protected int bufferSize = 8192;

    protected String remoteName;

    protected String remotePath;

    protected UploadListener listener;

    protected boolean preserveTime;

    protected AbstractRequest(MessageFactory messageFactory) {
        this.messageFactory = messageFactory;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void setPreserveTime(boolean preserveTime) {
        this.preserveTime = preserveTime;
    }

    /**
     * Requires both the remote name and the path. The buffer size and the listener are not
     * checked.
     */
    public boolean isValid() {
        return remoteName != null && remotePath != null;
    }

    /**
     * Returns the remote command followed by the remote path.
     */
    protected String getCommandLine(String command) {
        // For example, command "scp -t" with path "/tmp" gives "scp -t /tmp". If the path is
        // unset, the result ends in "null".
        return command + " " + remotePath;
    }

    /**
     * Sends the time message (modification and access time alike) when times are preserved.
     */
    protected void sendFileTime(long time, ClientSession session) throws IOException {
        // Without preserveTime nothing is sent. Otherwise one value serves as both modification
        // and access time, and a reply other than OK throws IOException.
        if (preserveTime) {
            session.assertStatusOk(session.sendRequest(new TimeMessage(time, time)));
        }
    }
}
