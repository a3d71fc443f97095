/*
 * JUnit tests for address-list splitting, MIME header folding and attribute values, RFC 2047
 * encoding and decoding, and the message of InvalidEmailException. Each address is reduced to its
 * name, email and domain joined by bars, so one string comparison checks a whole list.
 */
package com.elrorio.inet.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeHeaderAttr;
import com.elrorio.inet.mime.RFC2047Encoder;
import com.elrorio.inspect.InvalidEmailException;

class EmailAddressListTest {

    private static List<EmailAddress> split(String list) {
        // Collections.list copies the Enumeration into a List, keeping its order.
        return Collections.list(new EmailAddressList(list).getEmailAddresses());
    }

    private static String describe(List<EmailAddress> addresses) {
        List<String> out = new ArrayList<String>();
        for (EmailAddress a : addresses) {
            out.add(a.getName() + "|" + a.getEmail() + "|" + a.getDomain());
        }
        return String.join(" / ", out);
    }

    @Test
    void splitsOnlyAtSeparatorsOutsideQuotesAndComments() {
        // Commas and semicolons both separate addresses. A quoted name keeps its quotes, while a
        // comment before the address becomes the name without its parentheses.
        assertEquals("\"Doe, John\"|jd@x.org|x.org / |k@y.org|y.org / c, d|m@z.org|z.org",
                describe(split("\"Doe, John\" <jd@x.org>; k@y.org, (c, d) m@z.org")));
        // an '@' already seen does not end the address while a quote or comment is open
        assertEquals("\"a@b, c\"|x@y.z|y.z / home; a@b, c|w@v.u|v.u",
                describe(split("\"a@b, c\" <x@y.z>, w@v.u (home; a@b, c)")));
    }

    @Test
    void headerFoldsAlikeEachTimeAndAttributeMayHaveNoValue() throws Exception {
        MimeHeader h = new MimeHeader("Subject", "A subject line that is long enough to be folded more than once,"
                + " because it runs on well past the line limit of a header, and then past it a second time as well");
        // Two calls must give equal text, so folding a long value must not alter what the next
        // call prints.
        assertEquals(h.toString(), h.toString());
        MimeHeaderAttr a = new MimeHeaderAttr("format", "flowed");
        a.setValue(null); // a key alone, as "format" without "="
        assertNull(a.getValue());
    }

    /**
     * assertTimeoutPreemptively runs the encode on a separate thread and fails after five seconds,
     * so an encoder stuck in a loop fails the test instead of hanging it.
     */
    @Test
    void rfc2047EncodeEndsWhenOneCharacterFillsTheLineAndDecodesInParallel() throws Exception {
        // each character becomes a word of its own (the encoded-word markers are blank)
        assertEquals("UTF-8SA== UTF-8ZQ== UTF-8bA== UTF-8bA== UTF-8bw==",
                assertTimeoutPreemptively(Duration.ofSeconds(5), () -> RFC2047Encoder.encode("Hello", "UTF-8", 70)));
        // Two threads each decode text holding no encoded word 100000 times; any changed result or
        // runtime exception counts as wrong.
        String[] texts = { "Meeting moved to Tuesday", "Quarterly figures for the north-west region" };
        // AtomicInteger because both threads increment it.
        AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[texts.length];
        for (int t = 0; t < texts.length; t++) {
            String text = texts[t];
            threads[t] = new Thread(() -> {
                for (int n = 0; n < 100000; n++) {
                    try {
                        if (!text.equals(RFC2047Encoder.getDecodedValue(text))) {
                            wrong.incrementAndGet();
                        }
                    } catch (RuntimeException e) {
                        wrong.incrementAndGet();
                    }
                }
            });
            threads[t].start();
        }
        // Joining before the check makes every count visible to the assertion.
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(0, wrong.get());
    }

    @Test
    void invalidEmailExceptionKeepsItsMessage() {
        // The first constructor argument is the message, and the address passed second must not
        // replace it.
        assertEquals("no mail server for this domain",
                new InvalidEmailException("no mail server for this domain", "jd@x.org").getMessage());
    }
}
