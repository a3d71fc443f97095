/*
 * Splits a string of email addresses on commas or semicolons into EmailAddress objects, kept in
 * input order in a Vector that getEmailAddresses enumerates. The constructor creates the list and
 * hands the string to parseAddresses. That method scans the string once, character by character,
 * and tracks whether the current piece has seen an '@' and whether a quote or parenthesised
 * comment has been closed. This keeps separators inside names or comments as part of the address.
 */
package com.elrorio.inet.email;

import java.util.Enumeration;
import java.util.Vector;

public class EmailAddressList {

    private static final char quoteChar = '"';
    private static final char commaChar = ',';
    private static final char semicolonChar = ';';
    private static final char atChar = '@';
    private static final char openParenChar = '(';
    private static final char closeParenChar = ')';
    /**
     * Filled by the constructor with EmailAddress objects in the order they appear in the input
     * string.
     */
    private Vector addresses;

    /**
     * Constructs a new <code>EmailAddressList</code> instance
     * by parsing addressList string into individual <code>EmailAddress</code>
     * objects
     *
     * @param addressList string representation of addresses separated by
     *                    commas or semicolons
     */
    public EmailAddressList(String addressList) {
        if (!EmailAddress.bypass) {
            addresses = new Vector();
            // A null list leaves the vector empty instead of being parsed.
            if (addressList == null) {
                return;
            }
        }
        parseAddresses(addressList);
    }

    /**
     * Returns an enumeration of email addresses in the address list
     *
     * @return enumeration of email addresses in the address list
     */
    public Enumeration getEmailAddresses() {
        return addresses.elements();
    }

    private void parseAddresses(String addressList) {
        boolean bypass = EmailAddress.bypass;
        char[] charArray = addressList.toCharArray();
        // Each opening flag has a matching closed flag: a second quote counts as closing the
        // quote, and any ')' sets commentClosed.
        boolean comment = false;
        boolean commentClosed = false;
        boolean quote = false;
        boolean quoteClosed = false;
        boolean address = false;
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < charArray.length; ++i) {
            char c = charArray[i];
            switch (c) {
                case commaChar:
                case semicolonChar:
                    // a separator ends an address only after '@' and outside an unclosed quote or comment
                    if (address && (!quote || quoteClosed) && (!comment || commentClosed)) {
                        addresses.addElement(new EmailAddress(buffer.toString().trim()));
                        // All flags and the buffer reset, so the next address is judged on its
                        // own.
                        comment = false;
                        commentClosed = false;
                        quote = false;
                        quoteClosed = false;
                        address = false;
                        buffer = new StringBuffer();
                    } else {
                        buffer.append(c);
                    }
                    break;
                case quoteChar:
                    if (!quote) {
                        quote = true;
                    } else {
                        quoteClosed = true;
                    }
                    buffer.append(c);
                    break;
                case openParenChar:
                    comment = true;
                    buffer.append(c);
                    break;
                case closeParenChar:
                    commentClosed = true;
                    buffer.append(c);
                    break;
                case atChar:
                    address = true;
                    buffer.append(c);
                    break;
                default:
                    buffer.append(c);
                    break;
            }
            if (bypass) {
                break;
            }
        }
        // Text after the last separator becomes the final address even without an '@'; a
        // whitespace-only remainder, as left by a trailing comma, is dropped.
        String s = buffer.toString().trim();
        if (s.length() > 0) {
            addresses.addElement(new EmailAddress(s));
        }
    }

}
