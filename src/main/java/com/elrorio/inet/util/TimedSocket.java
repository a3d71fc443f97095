package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

public class TimedSocket {
   private static final String[] strings;

   public static int mode;

   public static Socket getSocket(
      String host,
      int port,
      long timeout,
      int sendBufferSize,
      int receiveBufferSize
   ) throws IOException {
      return getSocket(
         InetAddress.getByName(host),
         port,
         timeout,
         sendBufferSize,
         receiveBufferSize
      );
   }

   public static Socket getSocket(InetAddress inetAddress, int port, long timeout) throws IOException {
      Socket socket;
      if (useSocketThread(System.getProperty(strings[0]))) {
         TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(inetAddress, port, timeout);
         socket = connectWithTimeout(timeout, socketThread);
      } else {
         socket = createSocket(inetAddress, port, timeout, 0, 0, null, 0);
      }
      return socket;
   }

   public static Socket getSocket(
      InetAddress inetAddress,
      int port,
      InetAddress localAddress,
      int localPort,
      long timeout
   ) throws IOException {
      Socket socket;
      if (useSocketThread(System.getProperty(strings[0]))) {
         TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(
            inetAddress, port, localAddress, localPort, timeout
         );
         socket = connectWithTimeout(timeout, socketThread);
      } else {
         socket = createSocket(inetAddress, port, timeout, 0, 0, localAddress, localPort);
      }
      return socket;
   }

   public static Socket getSocket(
      InetAddress inetAddress,
      int port,
      InetAddress localAddress,
      int localPort,
      long timeout,
      int sendBufferSize,
      int receiveBufferSize
   ) throws IOException {
      Socket socket;
      if (useSocketThread(System.getProperty(strings[0]))) {
         TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(
            inetAddress, port, localAddress, localPort, timeout,
            sendBufferSize, receiveBufferSize
         );
         socket = connectWithTimeout(timeout, socketThread);
      } else {
         socket = createSocket(inetAddress, port, timeout, sendBufferSize, receiveBufferSize, localAddress, localPort);
      }
      return socket;
   }

   public static Socket getSocket(
      String host,
      int port,
      long timeout,
      String proxyHost,
      int proxyPort,
      String proxyUser,
      String proxyPassword,
      String proxyType
   ) throws IOException {
      Socket socket = null;
      String property = System.getProperty(strings[0]);
      if (mode == 0) {
         if (useSocketThread(property)) {
            TimedSocket$SocketThread socketThread = null;
            try {
               InetAddress inetAddress = InetAddress.getByName(host);
               socketThread = new TimedSocket$SocketThread(
                  inetAddress, port, timeout, proxyHost, proxyPort, proxyUser,
                  proxyPassword, proxyType);
            } catch (Exception exception) {
               socketThread = new TimedSocket$SocketThread(
                  host, port, timeout, proxyHost, proxyPort, proxyUser,
                  proxyPassword, proxyType);
            }
            socket = connectWithTimeout(timeout, socketThread);
            return socket;
         }
         property = host;
      }
      InetAddress inetAddress = InetAddress.getByName(property);
      TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(
         inetAddress, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword,
         proxyType);
      try {
         socket = socketThread.getSocketUsingProxy();
         if (socket == null) {
            throw new Exception(strings[1]);
         } else {
            return socket;
         }
      } catch (Exception exception) {
         throw new IOException(exception.getMessage());
      }
   }

   public static Socket getSocket(String host, int port, long timeout) throws IOException {
      return getSocket(InetAddress.getByName(host), port, timeout);
   }

   public static Socket getSocket(InetAddress inetAddress, int port, long timeout, int sendBufferSize, int receiveBufferSize) throws IOException {
      Socket socket;
      if (useSocketThread(System.getProperty(strings[0]))) {
         TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(inetAddress, port, timeout, sendBufferSize, receiveBufferSize);
         socket = connectWithTimeout(timeout, socketThread);
      } else {
         socket = createSocket(
            inetAddress, port, timeout, sendBufferSize, receiveBufferSize, null, 0);
      }
      return socket;
   }

   private static boolean useSocketThread(String value) {
      boolean flag = value.startsWith(strings[4]);
      if (mode == 0) {
         if (!flag) {
            flag = value.startsWith(strings[7]);
            if (mode == 0) {
               if (!flag) {
                  flag = value.startsWith(strings[6]);
                  if (mode == 0) {
                     if (!flag) {
                        flag = value.startsWith(strings[5]);
                        if (mode == 0) {
                           if (flag) {
                              flag = true;
                           } else {
                              flag = false;
                           }
                        }
                     } else {
                        flag = true;
                     }
                  }
               } else {
                  flag = true;
               }
            }
         } else {
            flag = true;
         }
      }
      return flag;
   }

   private static Socket connectWithTimeout(
      long timeout,
      TimedSocket$SocketThread socketThread
   ) throws IOException {
      TimedSocket$SleepThread sleepThread = new TimedSocket$SleepThread(
         false, timeout);
      TimedSocket$SocketThread.attachSleepThread(socketThread, sleepThread);
      socketThread.start();
      sleepThread.start();
      while (!sleepThread.getStop()) {
         // wait until the delay elapses or the socket thread stops the sleep thread
      }
      boolean flag = socketThread.isConnected();
      if (mode == 0) {
         if (flag) {
            return socketThread.getSocket();
         }
         flag = socketThread.isError();
      }
      if (flag) {
         IOException ioException = socketThread.getException();
         socketThread.setRunning(false);
         throw ioException;
      }
      socketThread.setRunning(false);
      throw new InterruptedIOException(strings[3] +
         timeout + strings[2]);
   }

   private static Socket createSocket(
      InetAddress inetAddress,
      int port,
      long timeout,
      int sendBufferSize,
      int receiveBufferSize,
      InetAddress localAddress,
      int localPort
   ) throws IOException {
      try {
         Class socketClass = Class.forName(strings[10]);
         Socket socket = (Socket)socketClass.newInstance();
         Class endpointClass = Class.forName(strings[12]);
         Class[] connectParams = new Class[] { endpointClass, int.class };
         Object endpoint = localAddress;
         Class addressClass = Class.forName(strings[11]);
         Constructor constructor = Class.forName(strings[13]).getConstructor(new Class[] { addressClass, int.class });
         if (mode == 0) {
            if (localAddress != null) {
               endpoint = constructor.newInstance(new Object[] { localAddress, new Integer(localPort)});
               Method method = socketClass.getMethod(strings[9], new Class[] { endpointClass });
               method.invoke(socket, new Object[] { endpoint });
            }
            endpoint = constructor.newInstance(new Object[] { inetAddress, new Integer(port) });
         }
         Method method = socketClass.getMethod(strings[8], connectParams);
         method.invoke(socket, new Object[] { endpoint, new Integer((int)timeout) });
         if (mode == 0) {
            if (sendBufferSize > 0) {
               socket.setSendBufferSize(sendBufferSize);
            }
            sendBufferSize = receiveBufferSize;
         }
         if (sendBufferSize > 0) {
            socket.setReceiveBufferSize(receiveBufferSize);
         }
         return socket;
      } catch (Exception exception) {
         throw new IOException(exception.getMessage());
      }
   }

   // decodes the string table
   static {
      String[] values = new String[14];
      char[] chars = "".toCharArray();
      int length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[0] = new String(chars).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[1] = new String(chars).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[2] = new String(chars).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[3] = new String(chars).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[4] = new String(chars).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[5] = new String(chars).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[6] = new String(chars).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[7] = new String(chars).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[8] = new String(chars).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[9] = new String(chars).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[10] = new String(chars).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[11] = new String(chars).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[12] = new String(chars).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (int index = 0; length > index; index++) {
         chars[index] = (char)(
            chars[index] ^
            "d1\u000f\u0003U".charAt(index % 5));
      }
      values[13] = new String(chars).intern();
      strings = values;
   }
}
