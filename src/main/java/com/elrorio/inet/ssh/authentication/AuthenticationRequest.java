package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.request.Request;

@SuppressWarnings("All")
public interface AuthenticationRequest
        extends Request, Cloneable {

    /**
     * Returns an SSH user information.
     *
     * @return Information about a user.
     */
    User getUser();

    /**
     * Sets an SSH user information.
     *
     * @param user Information about a user.
     */
    void setUser(User user);

    /**
     * Returns an SSH service name which the user requests an access to.
     *
     * @return A service name.
     */
    String getServiceName();

    /**
     * Sets an SSH service name which the user requests an access to.
     *
     * @param name A name of a service.
     */
    void setServiceName(String name);

    /**
     * Returns the turnkey session to the SSH transport layer services.
     *
     * @return A transport session.
     */
    TransportClient getTransportSession();

    /**
     * Sets the turnkey session to the SSH transport layer services.
     *
     * @param sess A transportSession to the SSH transport layer services.
     */
    void setTransportSession(TransportClient sess);

    /**
     * Returns a successful status for authentication.
     *
     * @return <code>true</code> successful authentication.
     *         <code>false</code> unsuccessful authentication.
     */
    boolean isSuccessful();

    /**
     * Returns validity status for authentication.
     *
     * @return <code>true</code> if this is valid transaction. <code>false</code>
     *         otherwise.
     */
    boolean isValid();

    /**
     * Returns a human readable message for user with English in tagged format.
     *
     * @return A string of banner message.
     */
    String getBanner();

    /**
     * Returns an error of authentication if any occurs.
     *
     * @return A throwable that occurs during the authentication or null.
     */
    Throwable getError();


    /**
     * Returns clone of self.
     *
     * @return A clone of self.
     */
    Object clone();
}
