package com.testin.agent;

// Called by CrashHandler after a crash was reported, instead of the default handler
public interface TestinUncaughtExceptionHandler {
    void testinUncaughtException();
}
