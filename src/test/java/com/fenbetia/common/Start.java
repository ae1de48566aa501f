package com.fenbetia.common;

import org.junit.runner.JUnitCore;
import stubserver.StubServer;

import org.junit.runner.Request;
import org.junit.runner.Result;

/**
 * The host's part of the start: runs the stand-in server on this machine, then the app in Robolectric
 * from its launcher (StartScreen), and exits (Robolectric leaves a non-daemon thread behind).
 */
public class Start {
    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("stub.port", String.valueOf(server.port()));
        System.setProperty("stub.chatPort", String.valueOf(server.chatPort()));
        Result result = new JUnitCore().run(Request.aClass(StartScreen.class));
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
