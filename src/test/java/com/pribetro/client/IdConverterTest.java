package com.pribetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class IdConverterTest {

    @Test
    public void sourceIdsRoundTripMostSignificantDigitFirst() {
        assertEquals(1L, IdConverter.fromSourceId("aaaaaaab"));
        assertEquals(64L, IdConverter.fromSourceId("aaaaaaba"));
        assertEquals("aB3-_xYz", IdConverter.toSourceId(IdConverter.fromSourceId("aB3-_xYz")));
        String ten = "bcdefghijk";
        assertEquals(ten, IdConverter.toSourceId(IdConverter.fromSourceId(ten)));
    }

    @Test
    public void malformedIdsAreRejected() {
        for (String bad : new String[] {"abc", "aaaaaaaaa", "aaaaaaa!", "aaaaaaaa"}) {
            try {
                IdConverter.fromSourceId(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
