/*
 * Holds one static boolean that starts false; the code here never assigns it.
 */
package com.elrorio.inet.sftp.v4;

/**
 * Holds the opaque flag that {@link SftpClient4} reads; left false.
 */
public class SftpRandomAccessFile2 {

    public static boolean state;
}
