/*
 * Visitor side of message dispatch: one boolean-returning handler for ignore messages and one for
 * unknown messages.
 */
package com.elrorio.inet.ssh.transport.messages;

/**
 * Handles the dispatchable transport messages.
 */
public interface TransportMessageDispatcher {

    boolean onSshMsgIgnore(SshMsgIgnore message);

    boolean onSshMsgUnknown(SshMsgUnknown message);
}
