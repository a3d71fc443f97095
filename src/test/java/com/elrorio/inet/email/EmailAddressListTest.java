package com.elrorio.inet.email;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class EmailAddressListTest {

    private static List<EmailAddress> split(String list) {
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
        assertEquals("\"Doe, John\"|jd@x.org|x.org / |k@y.org|y.org / c, d|m@z.org|z.org",
                describe(split("\"Doe, John\" <jd@x.org>; k@y.org, (c, d) m@z.org")));
        // an '@' already seen does not end the address while a quote or comment is open
        assertEquals("\"a@b, c\"|x@y.z|y.z / home; a@b, c|w@v.u|v.u",
                describe(split("\"a@b, c\" <x@y.z>, w@v.u (home; a@b, c)")));
    }
}
