/*
 * Tests LoggingManager both built by Guice and built directly. Job logs are created by a file name
 * and an id, looked up and closed by that id, and closed all at once by shutdown, after which they
 * write nothing. Another test filters the call stack with a pattern from the properties file. The
 * last test covers the root and static loggers and the handler for uncaught exceptions, reading
 * their output through an appender added to the root logger.
 */
package com.selretec.utils.logging;

import static com.selretec.utils.logging.LoggingFactoryTest.read;
import static com.selretec.utils.logging.LoggingFactoryTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.selretec.annotations.Logs;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingManagerTest {

    private static final String PROPERTY = "logging.manager.test.properties";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void managerFromGuiceCreatesGetsClosesAndShutsDownJobLogs() throws IOException {
        final File dir = new File(tmp.getRoot(), "jobs");
        LoggingManager manager = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(File.class).annotatedWith(Logs.class).toInstance(dir);
            }
        }).getInstance(LoggingManager.class);

        // Each log writes to a file named by its first argument inside dir.
        Log backup = manager.createLog("backup", "42");
        Log restore = manager.createLog("restore", "43");
        backup.info("created");
        // The logger found by id "42" writes to the same backup file, which the WARN line in the
        // regex shows.
        manager.getLogger("42").warn("looked up");
        manager.closeLog("42");
        backup.info("after close");
        String text = read(new File(dir, "backup"));
        // The regex allows exactly two lines, so the line written after closeLog must be missing.
        // The .{19} part matches the second line's timestamp, which is as long as the first.
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d INFO : created\n.{19} WARN : looked up\n"));

        restore.info("before shutdown");
        // shutdown closes restore too, which is still open, so its later line never reaches the
        // file.
        manager.shutdown();
        restore.info("after shutdown");
        assertTrue(read(new File(dir, "restore")).endsWith("INFO : before shutdown\n"));

        try {
            // An empty file name is refused with a RuntimeException even after shutdown.
            manager.createLog("", "44");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Log file name is not set", e.getMessage());
        }
    }

    @Test
    public void jobLogFiltersTheCallStackWithTheManagersPattern() throws IOException {
        // The file ends up holding the regex !org\.lib. With only an exclusion given, every frame
        // outside org.lib is kept, so both Copy.run and Secret.c appear around one skipped run.
        File props = write(tmp.newFile(), "layout.ConversionPattern=%m%n\nExceptionFilter.Pattern=!org\\\\.lib\n");
        System.setProperty(PROPERTY, props.getPath());
        File dir = tmp.newFolder();
        try {
            // The constructor takes the directory path and the property name directly, with no
            // Guice involved.
            LoggingManager manager = new LoggingManager(dir.getPath(), PROPERTY);
            manager.createLog("job", "1").error("broke", LoggingFactoryTest.failure());
            manager.closeLog("1");
        } finally {
            System.clearProperty(PROPERTY);
        }
        assertTrue(read(new File(dir, "job")).startsWith("broke \n\tcopy stopped: IOException: disk full\n"
                + "\tcom.app.Copy.run(Copy.java:1)\n\t...skipped...\n\tcom.app.Secret.c(Secret.java:1)\n"));
    }

    @Test
    public void rootAndStaticLoggersAndTheBackstopForUncaughtExceptions() throws InterruptedException {
        StringWriter out = new StringWriter();
        WriterAppender appender = new WriterAppender(new PatternLayout("%c|%m%n"), out);
        // Loggers pass their events up to root, so this one appender sees the output of every
        // logger under test. %c prints the logger's name.
        Logger.getRootLogger().addAppender(appender);
        try {
            LoggingManager.getRootLogger().info("from root");
            // The output below shows the traditional top-first layout, with com.app frames kept
            // and Pool.a and Pool.b skipped.
            LoggingManager.getRootLogger("com\\.app", false).error("filtered", LoggingFactoryTest.failure());
            LoggingManager.getStaticLogger(LoggingManagerTest.class).info("static");

            // The handler logs any uncaught exception through a logger named "backstop" with the
            // message "Uncaught Exception" and the stack trace.
            LoggingManager.installUncaughtExceptionHandler();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("escaped");
                }
            });
            thread.start();
            // join makes the handler's output reach the writer before it is read.
            thread.join();
        } finally {
            // Both the default handler and the appender are put back, because they are JVM-wide
            // and would otherwise reach later tests.
            Thread.setDefaultUncaughtExceptionHandler(null);
            Logger.getRootLogger().removeAppender(appender);
        }
        String text = out.toString();
        assertTrue(text, text.startsWith("root|from root\nroot|filtered \n\tcopy stopped: IOException: disk full\n"
                + "\tcom.app.Copy.run(Copy.java:1)\n\t...skipped...\n"));
        // contains is used here because the stack trace that follows the escaped line is not
        // checked.
        assertTrue(text, text.contains("\ncom.selretec.utils.logging.LoggingManagerTest|static\n"
                + "backstop|Uncaught Exception\njava.lang.IllegalStateException: escaped\n"));
    }
}
