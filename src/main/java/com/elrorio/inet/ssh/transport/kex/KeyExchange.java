/*
 * Base for key-exchange methods: it passes the algorithm name and transport to
 * ToggleState.checkNotNull before storing them, and it declares the client and server entry
 * points.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.security.KeyPair;

public abstract class KeyExchange {
 protected final Transport transport;
 protected final String algorithm;
 /**
  * Static and shared by every instance; DHKeyExchange reads it at the start of each run and may
  * flip it afterward.
  */
 public static boolean bypassChecks;

 protected KeyExchange(String algorithm, Transport transport) {
  ToggleState.checkNotNull((Object) algorithm);
  ToggleState.checkNotNull(transport);

  this.algorithm = algorithm;
  this.transport = transport;
 }

 public String getAlgorithm() {
  return algorithm;
 }

 public abstract KeyCreator runClient(boolean verify, KeyFormat format) throws IOException;

 public abstract KeyCreator runServer(KeyPair pair, KeyFormat format) throws IOException;
}
