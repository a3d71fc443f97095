/*
 * Models the user-authentication failure message, type 51: the names of authentication methods
 * that may continue, plus a partial-success flag. readFrom and writeTo handle the fields in the
 * same order, name list then boolean, with writeTo first delegating to Message.writeTo.
 * RequestFailureException copies both fields from an instance of this class.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("All")
public final class SshMsgUserauthFailure extends Message {

    public static final int TYPE = 51;
    private final String[] authenticationList;
    private final boolean partialSuccess;


    /**
     * Reads the name list through SshNameList, then the flag through SshBoolean. Reading in any
     * other order would misparse the stream.
     */
    public static SshMsgUserauthFailure readFrom(InputStream source)
            throws IOException {
        ToggleState.checkNotNull(source);
        String[] auths = SshNameList.readNamesFrom(source);
        boolean partial = SshBoolean.readBooleanFrom(source);
        return new SshMsgUserauthFailure(auths, partial);
    }

    /**
     * Only the list is null-checked. The array is stored as given, so later changes to it show
     * through getAuthenticationList.
     */
    public SshMsgUserauthFailure(String[] authenticationList, boolean partialSuccess) {
        super(TYPE);
        ToggleState.checkNotNull(authenticationList);
        this.authenticationList = authenticationList;
        this.partialSuccess = partialSuccess;
    }

    public String[] getAuthenticationList() {
        return authenticationList;
    }

    public boolean partialSuccess() {
        return partialSuccess;
    }

    public void writeTo(OutputStream sink)
            throws IOException {
        super.writeTo(sink);
        // The field order here must match readFrom.
        SshNameList.writeNamesTo(authenticationList, sink);
        SshBoolean.writeBooleanTo(partialSuccess, sink);
    }

    /**
     * Labels come from strings[1], strings[0] and strings[2]. The list is printed through the
     * toString of a wrapping SshNameList.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(strings[1]);
        buff.append(strings[0]).append(new SshNameList(authenticationList));
        buff.append(strings[2]).append(partialSuccess);
        return buff.toString();
    }


    /**
     * Filled once in the static initializer with the three labels used by toString.
     */
    private static final String[] strings;

    // Decodes the obfuscated string constants.
    static {
        String s[] = new String[3];
        String s1 = "";
        char[] ac = s1.toCharArray();
        for (int i = 0; i < ac.length; i++)
            ac[i] ^= "N\bE\0265".charAt(i % 5);
        s[0] = (new String(ac)).intern();
        s1 = "";
        ac = s1.toCharArray();
        for (int j = 0; j < ac.length; j++)
            ac[j] ^= "N\bE\0265".charAt(j % 5);
        s[1] = (new String(ac)).intern();
        s1 = "";
        ac = s1.toCharArray();
        for (int k = 0; k < ac.length; k++)
            ac[k] ^= "N\bE\0265".charAt(k % 5);
        s[2] = (new String(ac)).intern();
        strings = s;
    }
}
