/*
 * Converts SCP messages to and from bytes. The constructor indexes a fixed set of assemblers by
 * their message code. readMessage picks an assembler by the first byte read and hands it the rest
 * of the stream. writeMessage uses the first assembler whose message class accepts the message.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.assemblers.CdupMessageAssembler;
import com.elrorio.inet.scp.assemblers.DirectoryMessageAssembler;
import com.elrorio.inet.scp.assemblers.ErrorMessageAssembler;
import com.elrorio.inet.scp.assemblers.FatalErrorMessageAssembler;
import com.elrorio.inet.scp.assemblers.FileMessageAssembler;
import com.elrorio.inet.scp.assemblers.MessageAssembler;
import com.elrorio.inet.scp.assemblers.OkMessageAssembler;
import com.elrorio.inet.scp.assemblers.TimeMessageAssembler;
import com.elrorio.inet.scp.messages.Message;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes SCP messages through the registered assemblers: by the code byte when reading, by the
 * message class when writing.
 */
public class MessageFactory {

    /**
     * Array order matters when writing, because the first assembler whose message class matches is
     * the one used.
     */
    private final MessageAssembler[] assemblers = {
        new OkMessageAssembler(), new ErrorMessageAssembler(), new FatalErrorMessageAssembler(),
        new CdupMessageAssembler(), new DirectoryMessageAssembler(), new FileMessageAssembler(),
        new TimeMessageAssembler()
    };

    private final Map assemblersByCode = new HashMap();

    /**
     * If two assemblers report the same code, the later one in the array replaces the earlier one
     * in the map.
     */
    public MessageFactory() {
        for (int i = 0; i < assemblers.length; i++) {
            assemblersByCode.put(new Integer(assemblers[i].getMessageCode()), assemblers[i]);
        }
    }

    /**
     * Reads the code byte and hands the rest of the message to the assembler registered for it.
     */
    public Message readMessage(InputStream in) throws IOException {
        // A single byte holds the message code. A value of -1 means the stream ended before any
        // message.
        int code = in.read();
        if (code == -1) {
            throw new EOFException("end of SCP stream");
        }
        MessageAssembler assembler = (MessageAssembler) assemblersByCode.get(new Integer(code));
        if (assembler == null) {
            throw new IOException("unknown SCP message code " + code);
        }
        // The assembler reads from just after the code byte.
        return assembler.restoreMessage(in);
    }

    /**
     * Writes the message with the assembler whose message class it is.
     */
    public void writeMessage(Message message, OutputStream out) throws IOException {
        for (int i = 0; i < assemblers.length; i++) {
            // isInstance also matches subclasses, so a subclass of a registered message type is
            // written by its parent's assembler.
            if (assemblers[i].getMessageClass().isInstance(message)) {
                assemblers[i].storeMessage(message, out);
                return;
            }
        }
        // A null message matches no assembler and then fails with a NullPointerException on
        // getClass.
        throw new IOException("no SCP assembler for " + message.getClass().getName());
    }
}
