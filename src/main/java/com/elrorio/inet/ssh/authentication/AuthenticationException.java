package com.elrorio.inet.ssh.authentication;

import com.elrorio.util.ToggleState;

import java.io.IOException;

@SuppressWarnings("All")
public class AuthenticationException extends IOException {

    private Throwable cause;


    /**
     * Constructs an AuthenticationEception with a null detail message.
     */
    public AuthenticationException() {
    }

    /**
     * Constructs an AuthenticationEception and saves a descriptive message.
     *
     * @param message A detailed message.
     */
    public AuthenticationException(String message) {
        super(message);
    }

    /**
     * Constructs an AuthenticationException with an appropriate cause throwable.
     *
     * @param cause A throwable that causes the authentication to fail.
     */
    public AuthenticationException(Throwable cause) {
        ToggleState.checkNotNull(cause);
        this.cause = cause;
    }

    /**
     * Returns a throwable which is a cause of an exception.
     *
     * @return A throwable that causes the exception.
     */
    public Throwable getCause() {
        return cause;
    }


    public static boolean enabled;
}
