/*
 * Holds a global, mutable debug level and closes a Closeable while swallowing any IOException.
 */
package com.elrorio.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Debug level read by the library's classes (left 0), and quiet closing of streams and sockets (both Closeable).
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
            // A null argument is skipped. Only IOException is caught, so runtime exceptions from
            // close still propagate.
            if (closeable != null)
                closeable.close();
        }
        catch (IOException e)
        {
            // ignored
        }
    }
}
