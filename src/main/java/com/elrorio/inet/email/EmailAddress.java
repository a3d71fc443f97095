/*
 * Splits one address string into a display name and an address, in one of two forms. When a '<' is
 * followed later by a '>', the angle brackets hold the address and the text before them is the
 * name. Otherwise parenthesised comments are cut out and become the name, and what is left is the
 * address. The getters only read the fields the constructor set, and toString gives back the
 * trimmed input.
 */
package com.elrorio.inet.email;

/**
 * One e-mail address, such as <code>"Doe, John" &lt;jd@x.org&gt;</code>,
 * <code>jd@x.org (John Doe)</code> or <code>jd@x.org</code>, split into its display
 * name, its address and the address's domain.
 */
public class EmailAddress {

    /**
     * Process bypass flag.
     */
    public static boolean bypass = false;

    private String text;
    private String name;
    private String email;

    /**
     * Parses one address.
     *
     * @param address the address text
     */
    public EmailAddress(String address) {
        // A null address throws NullPointerException here; the trimmed text is kept for toString.
        text = address.trim();
        // The last '<' and last '>' are used, so "\"A <B>\" <local@domain>" takes the final
        // bracket pair as the address.
        int open = text.lastIndexOf('<');
        int close = text.lastIndexOf('>');
        if (open != -1 && close > open) {
            email = text.substring(open + 1, close).trim();
            name = text.substring(0, open).trim();
        } else {
            // the address with any comment taken out; the comment is the name
            StringBuffer rest = new StringBuffer();
            StringBuffer comment = new StringBuffer();
            // Only the outermost parentheses are dropped; nested ones stay in the name, so "(John
            // (JD) Doe)" gives the name "John (JD) Doe". A ')' at depth 0 stays in the address,
            // and an unclosed '(' sends the rest of the text into the name.
            int depth = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '(') {
                    if (depth++ == 0) {
                        continue;
                    }
                } else if (c == ')' && depth > 0) {
                    if (--depth == 0) {
                        continue;
                    }
                }
                (depth > 0 ? comment : rest).append(c);
            }
            email = rest.toString().trim();
            name = comment.toString().trim();
        }
    }

    /**
     * Returns the display name, as written (quotes kept); empty when there is none.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the address itself (<code>local@domain</code>).
     */
    public String getEmail() {
        return email;
    }

    /**
     * Returns the domain of the address: the part after the last '@'.
     */
    public String getDomain() {
        // With no '@', lastIndexOf gives -1, so the substring starts at 0 and the whole address is
        // returned.
        return email.substring(email.lastIndexOf('@') + 1);
    }

    /**
     * Returns the address as it was given.
     */
    public String toString() {
        return text;
    }
}
