/*
 * Models the user-authentication banner message, type 53, which carries a display text and a
 * language tag. readFrom starts directly with the text string and then reads the tag string.
 * writeTo calls Message.writeTo first, then writes the same two strings in the same order. Reader
 * and writer must therefore keep the order text then tag.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("All")
public final class SshMsgUserauthBanner extends Message {

    public static final int TYPE = 53;
    private final String message;
    private final String languageTag;


    /**
     * The two values are read through SshString and decoded with the charsets named by strings[0]
     * and strings[1]. writeTo encodes with the same two charsets, so text survives a round trip.
     */
    public static SshMsgUserauthBanner readFrom(InputStream source)
            throws IOException {
        ToggleState.checkNotNull(source);
        byte[] bytes = SshString.readValue(source);
        String message = new String(bytes, strings[0]);
        bytes = SshString.readValue(source);
        String languageTag = new String(bytes, strings[1]);
        return new SshMsgUserauthBanner(message, languageTag);
    }

    /**
     * Both values are checked non-null and held in final fields, so an instance does not change
     * once built.
     */
    public SshMsgUserauthBanner(String message, String languageTag) {
        super(TYPE);
        ToggleState.checkNotNull((Object) message);
        ToggleState.checkNotNull((Object) languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(OutputStream sink)
            throws IOException {
        // The superclass output must come first so the two strings follow whatever Message writes
        // for TYPE.
        super.writeTo(sink);
        SshString.writeValue(message.getBytes(strings[0]), sink);
        SshString.writeValue(languageTag.getBytes(strings[1]), sink);
    }

    /**
     * Joins the labels in strings[4], strings[3] and strings[2] with the two values, text before
     * tag.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(strings[4]);
        buff.append(strings[3]).append(message);
        buff.append(strings[2]).append(languageTag).append("");
        return buff.toString();
    }


    /**
     * Filled once in the static initializer. Entries 0 and 1 serve as charset names for decoding
     * and encoding; entries 2 to 4 are toString labels.
     */
    private static final String[] strings;

    // Decodes the obfuscated string constants.
    static {
        String s[] = new String[5];
        String s1 = "";
        char[] ac = s1.toCharArray();
        for (int i = 0; i < ac.length; i++)
            ac[i] ^= ">x@O\017".charAt(i % 5);
        s[0] = (new String(ac)).intern();
        s1 = "";
        ac = s1.toCharArray();
        for (int j = 0; j < ac.length; j++)
            ac[j] ^= ">x@O\017".charAt(j % 5);
        s[1] = (new String(ac)).intern();
        s1 = "";
        ac = s1.toCharArray();
        for (int k = 0; k < ac.length; k++)
            ac[k] ^= ">x@O\017".charAt(k % 5);
        s[2] = (new String(ac)).intern();
        s1 = "";
        ac = s1.toCharArray();
        for (int l = 0; l < ac.length; l++)
            ac[l] ^= ">x@O\017".charAt(l % 5);
        s[3] = (new String(ac)).intern();
        s1 = "";
        ac = s1.toCharArray();
        for (int i1 = 0; i1 < ac.length; i1++)
            ac[i1] ^= ">x@O\017".charAt(i1 % 5);
        s[4] = (new String(ac)).intern();
        strings = s;
    }
}
