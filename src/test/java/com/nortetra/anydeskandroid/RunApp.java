package com.nortetra.anydeskandroid;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app under Robolectric outside a test run: mvn -q test-compile exec:java */
public class RunApp {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(LaunchApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric's non-daemon main thread would keep the JVM (and exec:java) alive
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
