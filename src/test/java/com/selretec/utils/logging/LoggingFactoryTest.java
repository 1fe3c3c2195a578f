/*
 * Tests LoggingFactory's file and console logs, which are set up from a properties file. The path
 * of that file travels in a system property named by PROPERTY. Further tests cover the two
 * exception-filter layouts and ExceptionLogHelper. The static helpers write, read, frame and
 * failure are also imported by the other logging tests. Each test stores its log in the field so
 * that the @After method can close it and clear the property.
 */
package com.selretec.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingFactoryTest {

    private static final String PROPERTY = "logging.factory.test.properties";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;
    private Log log;

    @After
    public void close() {
        // Clearing the property keeps one test's properties file from being seen by the next.
        LoggingFactory.close(log);
        System.clearProperty(PROPERTY);
    }

    static File write(File file, String text) throws IOException {
        // UTF-8 is named on both sides so that file contents do not depend on the platform's
        // default charset.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Points PROPERTY at a properties file with the given text. */
    private void properties(String text) throws IOException {
        System.setProperty(PROPERTY, write(tmp.newFile(), text).getPath());
    }

    private Log fileLog(String text) throws IOException {
        properties(text);
        // The new/logs folder does not exist yet, so the checks below pass only if create makes
        // the missing directories.
        dir = new File(tmp.getRoot(), "new/logs");
        log = LoggingFactory.create(dir.getPath(), "job.log", PROPERTY);
        return log;
    }

    private String contents(String name) throws IOException {
        return read(new File(dir, name));
    }

    static StackTraceElement frame(String className, String method) {
        return new StackTraceElement(className, method, className.substring(className.lastIndexOf('.') + 1) + ".java", 1);
    }

    /** An IllegalStateException over an IOException, with frames of com.app and org.lib. */
    static Exception failure() {
        IOException root = new IOException("disk full");
        root.setStackTrace(new StackTraceElement[] { frame("com.app.Disk", "write"), frame("org.lib.Io", "flush") });
        Exception top = new IllegalStateException("copy stopped", root);
        // Pool.a, Pool.b and Secret.c sit between two com.app frames. Secret matches com.app but
        // is excluded by !Secret, so the filter shows these three frames as one "...skipped..."
        // line.
        top.setStackTrace(new StackTraceElement[] { frame("com.app.Copy", "run"), frame("org.lib.Pool", "a"),
                frame("org.lib.Pool", "b"), frame("com.app.Secret", "c"), frame("com.app.Main", "main") });
        return top;
    }

    @Test
    public void fileLogIsWrittenInTheFormatAndRolledAtTheSizeLimit() throws IOException {
        // WARNING is accepted as a level name, so the info line below it never reaches the file.
        fileLog("layout.ConversionPattern=%p|%m%n\nMaxFileSize=1KB\nMaxBackupIndex=1\nThreshold=WARNING\n");
        log.info("below the threshold");
        log.warn("first");
        assertEquals("WARN|first\n", contents("job.log"));
        // Each line is about 34 bytes, so 100 lines pass 1KB several times. With MaxBackupIndex=1,
        // only job.log.1 is kept, and job.log.2 never appears.
        for (int i = 0; i < 100; i++) {
            log.warn("line " + i + " of the rollover test");
        }
        assertTrue(contents("job.log.1").startsWith("WARN|line "));
        assertTrue(contents("job.log").endsWith("WARN|line 99 of the rollover test\n"));
        assertFalse(new File(dir, "job.log.2").exists());

        // After close, the log still accepts calls without throwing but writes nothing to the
        // file.
        LoggingFactory.close(log);
        String before = contents("job.log");
        log.info("after close");
        assertEquals(before, contents("job.log"));
    }

    @Test
    public void consoleLogWritesInTheFormat() throws IOException {
        properties("layout.ConversionPattern=%p|%m%n\n");
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The console log is created while System.out is replaced, so it writes to the capturing
        // stream. The finally block puts back the real stream even if logging throws.
        System.setOut(new PrintStream(captured, true));
        try {
            log = LoggingFactory.createConsoleLog(PROPERTY);
            log.info("started");
            log.warn("slow");
        } finally {
            System.setOut(out);
        }
        assertEquals("INFO|started\nWARN|slow\n", captured.toString("UTF-8"));
    }

    @Test
    public void callStackIsFilteredInTheTraditionalStyle() throws IOException {
        // The Java literal puts com\\.app in the file, and Properties loading turns that into the
        // regex com\.app. The !Secret part then drops the frames that match Secret.
        fileLog("layout.ConversionPattern=%m%n\nExceptionFilter.Pattern=com\\\\.app;!Secret\n");
        log.error("job failed", failure());
        // In the traditional layout, the top message comes first with the root cause's simple
        // class name and message, then the filtered frames. A "Caused by:" block follows with the
        // root's own frames filtered the same way.
        assertEquals("job failed \n\tcopy stopped: IOException: disk full\n"
                + "\tcom.app.Copy.run(Copy.java:1)\n\t...skipped...\n\tcom.app.Main.main(Main.java:1)\n"
                + "Caused by:\n\tdisk full: IOException: disk full\n"
                + "\tcom.app.Disk.write(Disk.java:1)\n\t...skipped...\n", contents("job.log"));
    }

    @Test
    public void callStackIsFilteredInTheRootCauseStyle() throws IOException {
        fileLog("layout.ConversionPattern=%m%n\nExceptionFilter.Pattern=com\\\\.app;!Secret\nExceptionFilter.RootCauseStyle=true\n");
        log.warn("job failed", failure());
        // In the root cause layout, the root exception's frames come first. The top exception then
        // follows as a " [wrapped]" line with its full class name and its own filtered frames.
        assertEquals("job failed \n\tcopy stopped: IOException: disk full\n"
                + "\t...skipped...\n\tcom.app.Disk.write(Disk.java:1)\n\t...skipped...\n"
                + "\t [wrapped] java.lang.IllegalStateException: copy stopped\n"
                + "\tcom.app.Copy.run(Copy.java:1)\n\t...skipped...\n\tcom.app.Main.main(Main.java:1)\n", contents("job.log"));
    }

    @Test
    public void exceptionLogHelperLogsWithOrWithoutTheCallStack() throws IOException {
        ExceptionLogHelper helper = new ExceptionLogHelper(fileLog("layout.ConversionPattern=%m%n\n"));
        // true writes the "*** ERROR:" header and then the call stack. With no filter pattern set,
        // the org.lib frames stay in.
        helper.logException("copy", failure(), true);
        assertTrue(contents("job.log").startsWith("\n\n*** ERROR:   copy: copy stopped \n\tcopy stopped: IOException: disk full\n"
                + "\tcom.app.Copy.run(Copy.java:1)\n\torg.lib.Pool.a(Pool.java:1)\n"));

        helper.logException("copy", failure(), false);
        // false writes only the header and a "*** Details:" line with the root cause's simple
        // class name and message, followed by blank lines.
        assertTrue(contents("job.log").endsWith("\n\n*** ERROR:   copy: copy stopped\n*** Details: IOException: disk full\n\n\n"));
    }
}
