package com.elrorio.util;

/**
 * An exception that carries another exception, its cause.
 */
public interface ExceptionWrapper
{
    /**
     * Returns the wrapped exception, or null when there is none.
     */
    Exception getException();
}
