/*
 * Builds the failure for an email check that did not pass: it holds the address, a numeric error
 * code and optionally a wrapped exception. getMessage either returns the message given to the
 * constructor or, when none was given, builds one from the error code, the address and fragments
 * kept in messageParts. Those fragments are computed once when the class loads, by the static
 * initializer at the end. The public static skipChecks flag is shared by every instance and
 * changes how getMessage behaves for all of them.
 */
package com.elrorio.inspect;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.util.ExceptionWrapper;

/**
* This exception encapsulates the error information resulting from invalid email validation.
* The email address is contained and a specific error code and message may also be retrieved.
* Depending on the specific error it may also be possible to obtain a specific exception
* via the getException() call.
*/
public class InvalidEmailException extends Exception implements ExceptionWrapper
{
    /**
     * IO error
     */
    public static final int IO_ERROR = 0;
    
    /** 
     * Invalid email address syntax
     */
    public static final int INVALID_SYNTAX_ERROR = 100;
    
    /**
     * Invalid email domain (blacklisted)
     */
    public static final int DENIED_DOMAIN_ERROR = 200;
    
    /**
     * Invalid email domain
     */
    public static final int INVALID_DOMAIN_ERROR = 300;
    
    /**
     * Invalid MX record
     */
    public static final int INVALID_MX_ERROR = 400;    
    
    /**
     * Invalid email user
     */
    public static final int INVALID_USER_ERROR = 500;
    
    /**
     * Each constructor parses the raw string into an EmailAddress; getEmail returns its toString
     * form, while getMessage uses its getEmail and getDomain parts.
     */
    private EmailAddress email;    
    /**
     * Starts at 0, which equals IO_ERROR, so the two message-taking constructors always report
     * IO_ERROR as their code.
     */
    private int errorCode = 0;
    /**
     * Kept in this field rather than passed to the superclass; getException returns it, and a
     * non-null value makes getMessage skip building text from the code.
     */
    private Exception cause;    
    
    /**
     * Shared across all instances and threads; while it is true, getMessage returns the superclass
     * message for every instance, which is null for objects made with the code-based constructor.
     */
    public static boolean skipChecks;
    
    /**
     * Fixes the message text; errorCode is left at 0.
     */
    public InvalidEmailException(String msg, String email)
    {
        super(msg);
        this.email = new EmailAddress(email);
    }
    
    public InvalidEmailException(String msg, String email, Exception e)
    {
        // Delegates first so the message and parsed address are set before the wrapped exception
        // is stored.
        this(msg, email);
        cause = e;
    }
    
    /**
     * No message reaches the superclass, so super.getMessage() is null and getMessage builds its
     * text from errorCode.
     */
    public InvalidEmailException(String email, int errorCode)
    {        
        this.email = new EmailAddress(email);        
        this.errorCode = errorCode;        
    }
    
    /**
     * Returns the email address associated with the invalidity
     */
    public String getEmail()
    {
        return email.toString();
    }
    
    /**
     * Returns the error code            
     */
    public int getErrorCode()
    {
        return errorCode;
    }
    
    /**
     * Returns a more detailed message
     */
    public String getMessage()
    {
        // An explicit message or a stored exception takes priority over the code. If the second
        // constructor got a null message and a non-null exception, this returns null.
        if (skipChecks || cause != null || super.getMessage() != null)
            return super.getMessage();
        
        // Fallback for any code without a case below, such as IO_ERROR (0) or an unlisted value
        // like 250.
        String retVal = messageParts[3];

        switch (errorCode)
        {
            case INVALID_SYNTAX_ERROR:
                // The syntax case wraps the whole address between two fragments; the three
                // domain-related cases below append only the domain part.
                retVal = messageParts[4] + email.getEmail() + messageParts[1];
                break;
            case DENIED_DOMAIN_ERROR:
                // DENIED_DOMAIN_ERROR and INVALID_DOMAIN_ERROR use different leading fragments, so
                // the two domain failures give distinguishable text.
                retVal = messageParts[5] + email.getDomain();
                break;
            case INVALID_DOMAIN_ERROR:
                retVal = messageParts[0] + email.getDomain();
                break;
            case INVALID_MX_ERROR:
                retVal = messageParts[7] + email.getDomain();
                break;
            case INVALID_USER_ERROR:
                // Like the syntax case, this wraps the full address between a leading and a
                // trailing fragment.
                retVal = messageParts[2] + email.getEmail() + messageParts[6];
                break;
        }
        
        return retVal;
    }        
    
    /**
     * Returns the exception associated with the invalidity
     */
    public Exception getException()
    {
        return cause;
    }

    /**
     * Indices are not used in code order; the switch in getMessage decides which fragment goes
     * with each error code.
     */
    private static final String[] messageParts;

    static {
        // Each of the eight entries is built the same way: every character is XORed with one of
        // five keys, chosen by its position modulo 5, and the result is interned.
        messageParts = new String[8];
        char[] chars;
        int key;

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messageParts[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messageParts[1] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messageParts[2] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messageParts[3] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messageParts[4] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messageParts[5] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messageParts[6] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messageParts[7] = new String(chars).intern();
    }
}
