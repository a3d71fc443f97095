/*
 * Turns a wildcard mask into a compiled regular expression and returns a filter that matches names
 * against it.
 */
package com.elrorio.util.filter;

import java.util.regex.Pattern;

/**
 * Builds wildcard filters: '*' matches any run of characters, '?' any one character.
 */
public class DefaultNameFilterFactory implements NameFilterFactory
{
    public NameFilter create(String mask)
    {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < mask.length(); i++)
        {
            char c = mask.charAt(i);
            // Every char other than '*' and '?' is quoted, so '.' or '[' match only themselves.
            if (c == '*')
                regex.append(".*");
            else if (c == '?')
                regex.append('.');
            else
                regex.append(Pattern.quote(String.valueOf(c)));
        }
        final Pattern pattern = Pattern.compile(regex.toString());
        return new NameFilter()
        {
            public boolean accept(String name)
            {
                // matches needs the whole name: "*.txt" accepts "a.txt" but not "a.txt.bak", and
                // case is significant.
                return pattern.matcher(name).matches();
            }
        };
    }
}
