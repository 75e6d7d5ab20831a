/*
 * Implements IDaLogger by printing debug messages to standard output and error messages to
 * standard error, each prefixed with the tag and a level marker. Both switches are static and
 * shared by every instance; debug starts false, so d() prints nothing, while logErrors starts
 * true.
 */
package com.cyrotia.mtg.codec;

public class LoggerStub implements IDaLogger {
    private static boolean debug;
    private static boolean logErrors = true;


    /**********************************************************************
     *                           Helpers
     **********************************************************************/
    private void printError(String text) {
        if (logErrors) System.err.println(text);
    }
    private void printDebug(String text) {
        if (debug) System.out.println(text);
    }


    /**********************************************************************
     *                      Interface  IDaLogger
     **********************************************************************/
    @Override
    public void d(String tag, String message) {
        printDebug(tag + ": (DEBUG) " + message);
    }

    @Override
    public void e(String tag, String message) {
        printError(tag + ": (ERROR) " + message);
    }

    @Override
    public void e(String tag, String message, Throwable t) {
        e(tag, message);
        // Only the message line is gated by logErrors; the stack trace always goes to standard
        // error through printStackTrace.
        t.printStackTrace();
    }


}
