package com.elrorio.util;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;

/**
 * Debug level read by the library's classes (left 0), and quiet closing of streams and sockets.
 */
public final class DebugFlags
{
    public static int value = 0;

    private DebugFlags()
    {
    }

    public static void closeQuietly(Closeable closeable)
    {
        try
        {
            if (closeable != null)
                closeable.close();
        }
        catch (IOException e)
        {
            // ignored
        }
    }

    public static void closeQuietly(Socket socket)
    {
        try
        {
            if (socket != null)
                socket.close();
        }
        catch (IOException e)
        {
            // ignored
        }
    }
}
