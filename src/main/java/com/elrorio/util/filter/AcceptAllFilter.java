/*
 * NameFilter that lets every name through, null and empty ones included.
 */
package com.elrorio.util.filter;

/**
 * A filter that accepts every name.
 */
public class AcceptAllFilter implements NameFilter
{
    public boolean accept(String name)
    {
        return true;
    }
}
