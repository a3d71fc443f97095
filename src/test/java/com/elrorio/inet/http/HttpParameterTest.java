/*
 * Checks that HttpParameter equality and hashing cover both the name and the value, a null value
 * included, so that duplicate pairs collapse to one entry in a HashSet.
 */
package com.elrorio.inet.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class HttpParameterTest
{
    @Test
    void equalParametersAreOneInASet()
    {
        Set<HttpParameter> set = new HashSet<>();
        set.add(new HttpParameter("q", "x"));
        set.add(new HttpParameter("q", "x"));
        set.add(new HttpParameter("flag", null));
        set.add(new HttpParameter("flag", null));
        set.add(new HttpParameter("q", "y"));

        // Five adds give three distinct pairs: q=x, flag with no value, and q=y.
        assertEquals(3, set.size());
        assertTrue(set.contains(new HttpParameter("flag", null)));
    }
}
