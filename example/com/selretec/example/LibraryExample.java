/*
 * Runs the library end to end: Guice builds a LoggingManager whose job logs go under
 * target/example-logs, and one job log gets an info line and a two-level exception. The log is
 * then closed, parsed back with LogReader and printed. Last, a Retry that lists IOException runs a
 * callable that fails twice before it returns. The manager is shut down only after every use,
 * because the job log must be closed before it is read back.
 */
package com.selretec.example;

import com.doubletake.common.contract.LogMessage;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.selretec.annotations.Logs;
import com.selretec.utils.logging.LogReader;
import com.selretec.utils.logging.LoggingManager;
import com.selretec.utils.retry.Retry;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;

/**
 * Shows the library in use: a job log from a LoggingManager that Guice builds, that log read back
 * with LogReader, and a Retry that succeeds on a later attempt.
 */
public class LibraryExample {

    public static void main(String[] args) throws Exception {

        final File logDir = new File("target/example-logs");
        // The @Logs-annotated File is the only binding given here, so this is where the manager
        // gets its log directory.
        LoggingManager manager = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(File.class).annotatedWith(Logs.class).toInstance(logDir);
            }
        }).getInstance(LoggingManager.class);

        // The appender appends, so start each run with an empty job log.
        File jobFile = new File(logDir, "example-job");
        // delete just returns false when no file exists yet, so the very first run goes on
        // unharmed.
        jobFile.delete();
        // The first argument names the file inside logDir, and the second is the id that closeLog
        // and getLogger take later.
        Log log = manager.createLog("example-job", "1");
        System.out.println("createLog returned " + log.getClass().getSimpleName() + ", writing " + jobFile);
        log.info("job started");
        log.error("job failed", new IllegalStateException("copy stopped", new IOException("disk full")));
        // The log is closed by the same id "1" before LogReader opens the file.
        manager.closeLog("1");

        // An offset of -1 reads from the start, and "example" is stamped as each message's source.
        LogMessage[] messages = LogReader.read("example", jobFile.getPath(), null, -1);
        System.out.println("LogReader.read returned " + messages.length + " messages:");
        for (LogMessage message : messages) {
            // getHash is the value to pass back as read's last argument to resume after this
            // message.
            System.out.println("  " + message.getTimestamp() + " [" + message.getHash() + "]" + message.getText());
        }

        // A one-element array lets the anonymous callable change the count, since a captured local
        // must be effectively final.
        final int[] attempts = {0};
        // Attempts 1 and 2 throw IOException, which is listed, so Retry calls again. Attempt 3
        // returns "succeeded on attempt 3", within the limit of 5.
        String result = new Retry(5, 0, 0, 0, IOException.class).run(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (++attempts[0] < 3) {
                    throw new IOException("attempt " + attempts[0] + " failed");
                }
                return "succeeded on attempt " + attempts[0];
            }
        });
        System.out.println("Retry.run returned: " + result);

        manager.shutdown();
    }
}
