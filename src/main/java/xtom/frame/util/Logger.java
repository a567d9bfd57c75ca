/*
 * Writes log output only when FrameConstants.DEBUG is set. print goes to standard output, and the
 * five level methods all route through logWithLevel. logWithLevel splits a message into pieces of
 * at most 4000 characters with splitMessage and sends each piece to the matching android.util.Log
 * call, so a long message appears as consecutive entries under one tag.
 */
package xtom.frame.util;

import android.util.Log;

import java.util.ArrayList;

import xtom.frame.FrameConstants;

public class Logger {

    /**
     * Prints the object's string form through System.out, with no tag and no splitting.
     */
    public static void print(Object message) {
        if (FrameConstants.DEBUG) {
            System.out.println(message);
        }
    }


    /**
     * 输出V级的日志信息
     */
    public static void logVerbose(String tag, String message) {
        logWithLevel(tag, message, LogLevel.VERBOSE);
    }

    /**
     * 输出D级的日志信息
     */
    public static void logDebug(String tag, String message) {
        logWithLevel(tag, message, LogLevel.DEBUG);
    }

    /**
     * 输出I级的日志信息
     */
    public static void logInfo(String tag, String message) {
        logWithLevel(tag, message, LogLevel.INFO);
    }

    /**
     * 输出W级的日志信息
     */
    public static void logWarn(String tag, String message) {
        logWithLevel(tag, message, LogLevel.WARN);
    }

    /**
     * 输出E级的日志信息
     */
    public static void logError(String tag, String message) {
        logWithLevel(tag, message, LogLevel.ERROR);
    }

    /**
     * 分解日志信息
     *
     * @return 日志信息分解后的集合
     */
    private static ArrayList<String> splitMessage(String message) {
        // Returns null for a null message, which logWithLevel reports with a fixed text. A
        // 9000-character message gives num 2 and remainder 1000, so the pieces are [0,4000),
        // [4000,8000) and [8000,9000). Exactly 8000 characters gives two pieces and no remainder.
        // A message of 0 to 3999 characters becomes a single piece.
        ArrayList<String> splitMessageList = null;
        // 如果日志信息不为空
        if (message != null) {
            final int messageLength = message.length();
            final int num = messageLength / 4000;
            final int remainder = messageLength % 4000;
            splitMessageList = new ArrayList<String>();
            // 如果没有超出Log.i等方法最大显示限制
            if (num == 0) {
                splitMessageList.add(message);
            } else {
                // 如果超出限制显示，进行分段
                for (int i = 0; i < num; i++) {
                    final String temp = message.substring(i
                            * 4000, i
                            * 4000
                            + 4000);
                    splitMessageList.add(temp);
                }
                // 补余下的
                if (remainder != 0) {
                    final String temp = message
                            .substring(
                                    num * 4000,
                                    messageLength);
                    splitMessageList.add(temp);
                }
            }
        }
        return splitMessageList;
    }

    private static void logWithLevel(String tag, String message, LogLevel logLevel) {
        // The check runs before splitting, so with DEBUG off no substrings are built.
        if (!FrameConstants.DEBUG) {
            return;
        }
        final ArrayList<String> splitMessageList = splitMessage(message);
        // The cases differ only in the Log method they call. A new LogLevel constant needs its own
        // case here, or its messages are silently dropped.
        switch (logLevel) {
            case VERBOSE:
                if (splitMessageList == null) {
                    Log.v(tag, "The log message is null.");
                } else {
                    for (final String temp : splitMessageList) {
                        Log.v(tag, temp);
                    }
                }
                break;
            case DEBUG:
                if (splitMessageList == null) {
                    Log.d(tag, "The log message is null.");
                } else {
                    for (final String temp : splitMessageList) {
                        Log.d(tag, temp);
                    }
                }
                break;
            case INFO:
                if (splitMessageList == null) {
                    Log.i(tag, "The log message is null.");
                } else {
                    for (final String temp : splitMessageList) {
                        Log.i(tag, temp);
                    }
                }
                break;
            case WARN:
                if (splitMessageList == null) {
                    Log.w(tag, "The log message is null.");
                } else {
                    for (final String temp : splitMessageList) {
                        Log.w(tag, temp);
                    }
                }
                break;
            case ERROR:
                if (splitMessageList == null) {
                    Log.e(tag, "The log message is null.");
                } else {
                    for (final String temp : splitMessageList) {
                        Log.e(tag, temp);
                    }
                }
                break;
        }
    }

    /**
     * This enum is private, so callers choose a level only through the public logX methods.
     */
    private static enum LogLevel {
        VERBOSE, // Log.v
        DEBUG, // Log.d
        INFO, // Log.i
        WARN, // Log.w
        ERROR // Log.e
    }
}
