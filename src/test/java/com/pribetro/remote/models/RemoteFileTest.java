package com.pribetro.remote.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class RemoteFileTest {

    private static RemoteFile file(long id, String name) {
        RemoteFile file = new RemoteFile();
        file.setId(id);
        file.mInfo.name = name;
        return file;
    }

    @Test
    public void filesWithOneIdAreOneElementOfASet() {
        Set<RemoteFile> files = new HashSet<>();
        files.add(file(7, "a.mp3"));
        files.add(file(7, "a.mp3"));
        assertEquals(1, files.size());
        assertTrue(files.contains(file(7, "b.mp3")));
        assertFalse(file(7, "a.mp3").equals("a.mp3"));
    }

    @Test
    public void numberedNamesSortBeforeTheOthersInEveryPair() {
        RemoteFile two = file(1, "2"), ten = file(2, "10"), oneA = file(3, "1a");
        assertTrue(two.compareTo(ten) < 0);
        assertTrue(ten.compareTo(oneA) < 0);
        assertTrue(two.compareTo(oneA) < 0);
        List<RemoteFile> files = new ArrayList<>(Arrays.asList(oneA, ten, two));
        Collections.sort(files);
        assertEquals(Arrays.asList(two, ten, oneA), files);
    }
}
