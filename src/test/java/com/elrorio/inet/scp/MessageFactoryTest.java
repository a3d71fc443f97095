package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.CdupMessage;
import com.elrorio.inet.scp.messages.OkMessage;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MessageFactoryTest {

    @Test
    void readsOkAndEndOfDirectory() throws IOException {
        InputStream in = new ByteArrayInputStream(new byte[] {0, 'E', '\n', 0});
        MessageFactory factory = new MessageFactory();
        assertInstanceOf(OkMessage.class, factory.readMessage(in));
        assertInstanceOf(CdupMessage.class, factory.readMessage(in));
        assertInstanceOf(OkMessage.class, factory.readMessage(in));
        assertEquals(-1, in.read());
    }

    @Test
    void rejectsBrokenEndOfDirectoryUnknownCodeAndEndOfStream() {
        MessageFactory factory = new MessageFactory();
        assertThrows(IOException.class, () -> factory.readMessage(new ByteArrayInputStream(new byte[] {'E', 'x'})));
        assertThrows(IOException.class, () -> factory.readMessage(new ByteArrayInputStream(new byte[] {'X', '\n'})));
        assertThrows(EOFException.class, () -> factory.readMessage(new ByteArrayInputStream(new byte[0])));
    }
}
