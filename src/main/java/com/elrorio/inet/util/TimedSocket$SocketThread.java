/*
 * Connects a socket on its own thread so that a caller can give up after a timeout. run keeps
 * trying a direct, locally bound or proxied connection until one of three things happens: an
 * attempt succeeds, an error other than ConnectException is stored, or another thread clears
 * running. It then publishes the socket and calls setStop(true) on the attached
 * TimedSocket$SleepThread. TimedSocket attaches that thread, starts both, reads isConnected,
 * isError, getSocket and getException, and calls setRunning(false) when it gives up.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class TimedSocket$SocketThread extends Thread {
   /**
    * Written by the connecting thread and read by the caller's thread, hence volatile; non-null
    * means success.
    */
   private volatile Socket socket;
   private InetAddress address;
   private int port;
   /**
    * Holds a failure other than ConnectException; isError reports whether one was stored.
    */
   private IOException exception;
   private long timeout;
   private InetAddress localAddress;
   private int localPort;
   /**
    * True while run keeps retrying; cleared by run on success or hard failure, or from outside.
    */
   private boolean running;
   /**
    * -1 by default; configureSocket only applies sizes above 0, so non-positive values keep the
    * platform default.
    */
   private int sendBufferSize;
   private int receiveBufferSize;
   private boolean useProxy;
   private String proxyHost;
   private int proxyPort;
   private String proxyUser;
   private String proxyPassword;
   /**
    * Defaults to strings[0], which getSocketUsingProxy treats as the SOCKS5 choice; strings[2]
    * selects HTTP.
    */
   private String proxyType;
   private String hostName;
   /**
    * Must be attached through attachSleepThread before start, because run calls setStop on it
    * unconditionally.
    */
   private TimedSocket$SleepThread sleepThread;
   private static final String[] strings;

   /**
    * Each constructor first resets every field to its default, including proxy port 1080, then
    * stores its own arguments.
    */
   public TimedSocket$SocketThread(InetAddress address, int port, long timeout) {
      this.socket = null;
      this.address = null;
      this.port = 0;
      this.exception = null;
      this.timeout = 0L;
      this.localAddress = null;
      this.localPort = 0;
      this.running = false;
      this.sendBufferSize = -1;
      this.receiveBufferSize = -1;
      this.useProxy = false;
      this.proxyPort = 1080;
      this.proxyType = TimedSocket$SocketThread.strings[0];
      this.hostName = null;
      this.sleepThread = null;
      this.address = address;
      this.port = port;
      this.timeout = timeout;
   }

   /**
    * Leaves address null and keeps the unresolved name; the proxy constructor chaining here sends
    * that name to the proxy.
    */
   public TimedSocket$SocketThread(String hostName, int port, long timeout) {
      this.socket = null;
      this.address = null;
      this.port = 0;
      this.exception = null;
      this.timeout = 0L;
      this.localAddress = null;
      this.localPort = 0;
      this.running = false;
      this.sendBufferSize = -1;
      this.receiveBufferSize = -1;
      this.useProxy = false;
      this.proxyPort = 1080;
      this.proxyType = TimedSocket$SocketThread.strings[0];
      this.hostName = null;
      this.sleepThread = null;
      this.hostName = hostName;
      this.port = port;
      this.timeout = timeout;
   }

   public TimedSocket$SocketThread(
       InetAddress address,
       int port,
       long timeout,
      int sendBufferSize,
       int receiveBufferSize
   ) {
      this.socket = null;
      this.address = null;
      this.port = 0;
      this.exception = null;
      this.timeout = 0L;
      this.localAddress = null;
      this.localPort = 0;
      this.running = false;
      this.sendBufferSize = -1;
      this.receiveBufferSize = -1;
      this.useProxy = false;
      this.proxyPort = 1080;
      this.proxyType = TimedSocket$SocketThread.strings[0];
      this.hostName = null;
      this.sleepThread = null;
      this.address = address;
      this.port = port;
      this.timeout = timeout;
      this.sendBufferSize = sendBufferSize;
      this.receiveBufferSize = receiveBufferSize;
   }

   public TimedSocket$SocketThread(
      InetAddress address,
      int port,
      InetAddress localAddress,
      int localPort,
      long timeout
   ) {
      this.socket = null;
      this.address = null;
      this.port = 0;
      this.exception = null;
      this.timeout = 0L;
      this.localAddress = null;
      this.localPort = 0;
      this.running = false;
      this.sendBufferSize = -1;
      this.receiveBufferSize = -1;
      this.useProxy = false;
      this.proxyPort = 1080;
      this.proxyType = TimedSocket$SocketThread.strings[0];
      this.hostName = null;
      this.sleepThread = null;
      this.address = address;
      this.port = port;
      this.localAddress = localAddress;
      this.localPort = localPort;
      this.timeout = timeout;
   }

   public TimedSocket$SocketThread(
      InetAddress address,
       int port,
      InetAddress localAddress,
      int localPort,
      long timeout,
       int sendBufferSize,
       int receiveBufferSize
   ) {
      this.socket = null;
      this.address = null;
      this.port = 0;
      this.exception = null;
      this.timeout = 0L;
      this.localAddress = null;
      this.localPort = 0;
      this.running = false;
      this.sendBufferSize = -1;
      this.receiveBufferSize = -1;
      this.useProxy = false;
      this.proxyPort = 1080;
      this.proxyType = TimedSocket$SocketThread.strings[0];
      this.hostName = null;
      this.sleepThread = null;
      this.address = address;
      this.port = port;
      this.localAddress = localAddress;
      this.localPort = localPort;
      this.timeout = timeout;
      this.sendBufferSize = sendBufferSize;
      this.receiveBufferSize = receiveBufferSize;
   }

   /**
    * Chains to the plain constructor and switches run to the proxy path; localAddress stays null,
    * so there is no local binding.
    */
   public TimedSocket$SocketThread(
       InetAddress address,
       int port,
       long timeout,
       String proxyHost,
       int proxyPort,
       String proxyUser,
       String proxyPassword,
       String proxyType
   ) {
      this(address, port, timeout);
      this.useProxy = true;
      this.proxyHost = proxyHost;
      this.proxyUser = proxyUser;
      this.proxyPort = proxyPort;
      this.proxyPassword = proxyPassword;
      this.proxyType = proxyType;
   }

   public TimedSocket$SocketThread(
       String hostName,
       int port,
       long timeout,
       String proxyHost,
       int proxyPort,
       String proxyUser,
       String proxyPassword,
       String proxyType
   ) {
      this(hostName, port, timeout);
      this.useProxy = true;
      this.proxyHost = proxyHost;
      this.proxyUser = proxyUser;
      this.proxyPort = proxyPort;
      this.proxyPassword = proxyPassword;
      this.proxyType = proxyType;
   }

   /**
    * Each pass makes one attempt. A ConnectException or a null proxy socket loops back while
    * running stays true, so a refused port is retried without pause until the caller clears
    * running. Every exit stores the socket, which is null unless an attempt connected.
    */
   public void run() {
      Socket connectedSocket = null;
      running = true;
      while (true) {
         if (running) {
            try {
               if (localAddress == null) {
                  if (!useProxy) {
                     connectedSocket = new Socket(address, port);
                  } else {
                     connectedSocket = getSocketUsingProxy();
                  }
                  if (connectedSocket == null) {
                     continue;
                  }
                  configureSocket(connectedSocket);
                  running = false;
               } else {
                  connectedSocket =
                     new Socket(address, port, localAddress, localPort);
                  configureSocket(connectedSocket);
                  running = false;
               }
            } catch (ConnectException ignored) {
               // retry until the connection succeeds or running is cleared
               continue;
            } catch (IOException ioException) {
               exception = ioException;
               running = false;
            } catch (Exception e) {
                e.printStackTrace();
               exception = new IOException(e.getMessage());
               running = false;
            }
         }
         // Publish before setStop: connectWithTimeout checks isConnected as soon as the sleep
         // thread reports stop.
         this.socket = connectedSocket;
         sleepThread.setStop(true);
         return;
      }
   }

   /**
    * Builds an HTTP or SOCKS5 proxy client from the proxy fields, connects it to the target and
    * returns its socket. Any other proxyType fails, with strings[1] as the message.
    */
   public Socket getSocketUsingProxy() throws Exception {
      Proxy proxy = null;
      // A null type falls back to the default and is saved, so later calls skip this check.
      if (proxyType == null) {
         proxyType = TimedSocket$SocketThread.strings[0];
      }
      boolean flag = proxyType.equals(TimedSocket$SocketThread.strings[2]);
      if (flag) {
         ProxyHTTP proxyHTTP = new ProxyHTTP(proxyHost, proxyPort);
         proxyHTTP.setUserPasswd(proxyUser, proxyPassword);
         proxy = proxyHTTP;
      } else {
         flag = proxyType.equals(TimedSocket$SocketThread.strings[0]);
         if (!flag) {
            throw new Exception(TimedSocket$SocketThread.strings[1]);
         }
         ProxySOCKS5 proxySOCKS5 = new ProxySOCKS5(proxyHost, proxyPort);
         proxySOCKS5.setUserPasswd(proxyUser, proxyPassword);
         proxy = proxySOCKS5;
      }
      String host = null;
      if (address == null) {
         host = hostName;
      } else {
         host = address.getHostAddress();
      }
      Socket proxySocket = null;
      try {
         proxy.connect(null, host, port, timeout);
         proxySocket = proxy.getSocket();
      } catch (Exception e) {
         // the proxy failed or refused the login or CONNECT: the caller gets its error
         throw e;
      }
      return proxySocket;
   }

   public boolean isConnected() {
      if (socket == null) {
         return false;
      }
      return true;
   }

   public boolean isRunning() {
      return running;
   }

   /**
    * Clearing this ends run's retry loop at its next check; an attempt already under way is not
    * aborted.
    */
   public void setRunning(boolean running) {
      this.running = running;
   }

   public boolean isError() {
      if (exception == null) {
         return false;
      }
      return true;
   }

   public Socket getSocket() {
      return socket;
   }

   public IOException getException() {
      return exception;
   }

   /**
    * In mode 0, the send size is applied if above 0, and the receive size is then tested on its
    * own. Otherwise the receive size is applied only when sendBufferSize is above 0. Example in
    * mode 0: send 65536 and receive -1 set only the send buffer.
    */
   private void configureSocket(Socket target) throws SocketException {
      int size = sendBufferSize;
      if (TimedSocket.mode == 0) {
         if (size > 0) {
            target.setSendBufferSize(sendBufferSize);
         }
         size = receiveBufferSize;
      }
      if (size > 0) {
         target.setReceiveBufferSize(
            receiveBufferSize);
      }
   }

   private void setSleepThread(TimedSocket$SleepThread sleepThread) {
      this.sleepThread = sleepThread;
   }

   /**
    * Static entry that TimedSocket uses to hand over the timer before either thread starts.
    */
   static void attachSleepThread(
      TimedSocket$SocketThread socketThread,
      TimedSocket$SleepThread sleepThread
   ) {
      socketThread.setSleepThread(sleepThread);
   }

   // decodes the string table
   static {
      String[] values = new String[3];
      char[] chars = "".toCharArray();
      for (int index = 0; chars.length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "t\u0016RAv".charAt(index % 5));
      }
      // Index 0 is the default proxy type and SOCKS5 choice, 1 the unknown-type message, 2 the
      // HTTP choice.
      values[0] = new String(chars).intern();
      chars = "".toCharArray();
      for (int index = 0; chars.length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "t\u0016RAv".charAt(index % 5));
      }
      values[1] = new String(chars).intern();
      chars = "".toCharArray();
      for (int index = 0; chars.length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "t\u0016RAv".charAt(index % 5));
      }
      values[2] = new String(chars).intern();
      strings = values;
   }
}
