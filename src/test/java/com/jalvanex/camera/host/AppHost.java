/*
 * Command-line entry that starts the local server, runs StartApp's start method through JUnitCore
 * and exits with 0 on success or 1 on any failure, after printing each failure's message and
 * trace. An optional first argument sets the host.png property, the path StartApp writes the
 * rendered screen to.
 */
package com.jalvanex.camera.host;

import com.jalvanex.stubs.LocalServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Command-line entry: runs the app under Robolectric without Surefire (mvn -Pstart). */
public final class AppHost {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("host.png", args[0]);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        try {
            System.out.println("[host] local server at " + LocalServer.start());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Result r = new JUnitCore().run(Request.method(StartApp.class, "start"));
        for (Failure f : r.getFailures()) {
            System.err.println("[host] failed: " + f.getMessage());
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
