package com.util.freeze;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FreezableTest {

    @Test
    public void turnsImmutableForGood() {
        Freezable freezable = new Freezable();
        freezable.checkMutable();
        assertThrows(FreezeException.class, freezable::checkImmutable);
        freezable.makeImmutable();
        assertTrue(freezable.isImmutable());
        assertThrows(FreezeException.class, freezable::checkMutable);
        freezable.checkImmutable();
    }
}
