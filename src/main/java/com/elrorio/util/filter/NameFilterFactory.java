/*
 * Factory interface turning a mask string into a NameFilter.
 */
package com.elrorio.util.filter;

/**
 * Builds a {@link NameFilter} from a mask.
 */
public interface NameFilterFactory
{
    NameFilter create(String mask);
}
