// Stand-in for the IDE: the log, written to stderr, from the plug-in's calls.
package com.m7.wide;

public class LogMgr {
    private static final Logger LOGGER = new Logger();

    public static Logger getUnhandledExceptionLogger() {
        return LOGGER;
    }

    public static class Logger {
        public void error(String where, Throwable t) {
            System.err.println("ERROR " + where + ": " + t);
        }

        public void warn(String where, Throwable t) {
            System.err.println("WARNING " + where + ": " + t);
        }
    }
}
