package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.util.ToggleState;

@SuppressWarnings("All")
public class RequestFailureException extends AuthenticationException {

    private String[] authenticationList;
    private boolean partial;


    /**
     * Constructor of RequestFailureException using the specified SSH userauth failure
     * message.
     *
     * @param message An SSH userauth failure message.
     */
    public RequestFailureException(SshMsgUserauthFailure message) {
        ToggleState.checkNotNull(message);
        authenticationList = message.getAuthenticationList();
        partial = message.partialSuccess();
    }

    /**
     * Returns a new list of authentications that can continue.
     *
     * @return A string array of authentications.
     */
    public String[] getAuthenticationList() {
        return authenticationList;
    }

    /**
     * Returns a partial success flag that may be used with muliple authentication
     * methods.
     *
     * @return <code>true</code> if the authentication succeeded so far.
     *         <code>false</code> otherwise.
     */
    public boolean partialSuccess() {
        return partial;
    }
}
