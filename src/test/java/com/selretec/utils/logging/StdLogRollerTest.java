/*
 * Runs StdLogRoller.main with its standard input replaced by prepared text. The first argument is
 * the output path and the second is the properties file. The tests check that the input is copied
 * line for line and that the file rolls at the size limit. They also check that a size above the
 * int range still runs.
 */
package com.selretec.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StdLogRollerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String contents(String name) throws IOException {
        return LoggingFactoryTest.read(new File(tmp.getRoot(), name));
    }

    private void roll(String properties, String input) throws Exception {
        File props = LoggingFactoryTest.write(tmp.newFile("roller.properties"), properties);
        InputStream in = System.in;
        // System.in is swapped for the duration of main, and the finally block puts back the real
        // stream for the next test.
        System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
        try {
            StdLogRoller.main(new String[] { new File(tmp.getRoot(), "out.log").getPath(), props.getPath() });
        } finally {
            System.setIn(in);
        }
    }

    @Test
    public void standardInputIsCopiedLineForLineAndRolledAtTheSizeLimit() throws Exception {
        StringBuilder input = new StringBuilder();
        for (int i = 0; i < 70; i++) {
            input.append(String.format("line %02d of the test%n", i));
        }
        roll("MaxFileSize=1KB\nMaxBackupIndex=2\n", input.toString());

        // 51 lines make 1020 bytes, still under 1024, and the 52nd makes 1040, so the roll happens
        // there. The other 18 lines go into out.log.0, and together the two files give back the
        // input in order.
        String rolled = contents("out.log.1");
        // Each line is 20 bytes; the file rolls once it holds 1KB or more.
        assertEquals(52 * 20, rolled.length());
        assertEquals(input.toString(), rolled + contents("out.log.0"));
        // Only one roll happens, so even with room for two backups no out.log.2 exists.
        assertFalse(new File(tmp.getRoot(), "out.log.2").exists());
    }

    @Test
    public void sizesAboveTheIntRangeStillRun() throws Exception {
        // 3GB does not fit in an int, yet the two lines are still copied into out.log.0 without a
        // roll.
        roll("MaxFileSize=3GB\n", String.format("one%ntwo%n"));
        assertEquals(String.format("one%ntwo%n"), contents("out.log.0"));
    }
}
