/*
 * Runs StartHost through JUnitCore from a plain main, prints each failure's stack trace and exits
 * with 0 when everything passed and 1 otherwise, so the command's exit status carries the outcome.
 */
package com.example.guardian;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** README's start command: `mvn -q test-compile exec:java` runs this, which runs {@link StartHost}. */
public final class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
