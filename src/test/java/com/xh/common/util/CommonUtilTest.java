package com.xh.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xh.assist.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test // DataFile/FileUtils: a new file reads null; a saved string reads back through a new DataFile of that name
    public void dataFileRoundTrip() {
        DataFile file = new DataFile("e2");
        assertNull(file.readData());
        file.saveData("清单 [1]");
        assertEquals("清单 [1]", new DataFile("e2").readData());
    }

    @Test // SessionData.getSchoolUrl: "http://" only before a host without scheme; empty stays empty
    public void schoolUrl() throws Exception {
        String[] cases = {"box.example:8090", "http://box.example:8090", "https://box.example", "https://box.example", "", ""};
        for (int i = 0; i < cases.length; i += 2) {
            TestEnv.user("{\"host\":\"" + cases[i] + "\"}");
            assertEquals(cases[i + 1], SessionData.getSchoolUrl());
        }
        TestEnv.user(null);
    }
}
