/*
 * Single-method test deciding whether a given file name is accepted.
 */
package com.elrorio.util.filter;

/**
 * Decides whether a file name is wanted.
 */
public interface NameFilter
{
    boolean accept(String name);
}
