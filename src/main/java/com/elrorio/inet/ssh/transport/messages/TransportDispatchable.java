/*
 * A message implementing this hands itself to the dispatcher method that matches its type.
 */
package com.elrorio.inet.ssh.transport.messages;

/**
 * A transport message that hands itself to the matching method of a dispatcher.
 */
public interface TransportDispatchable {

    boolean accept(TransportMessageDispatcher dispatcher);
}
