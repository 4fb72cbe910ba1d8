/*
 * Logging helpers that write to the Android log under the tag "ShPrj". error always logs and
 * throws a RuntimeException when exceptionOnError is set, while noTiltError only logs. trace
 * writes only while traceOn is true. The integer overloads format their values with String.format
 * and hand the text to the single-string versions.
 */
package symeto.shortproject.common;

import android.util.Log;

public class Debug {

    /**
     * Public and mutable, so any code can switch tracing on or off.
     */
    public static boolean traceOn = false;
    /**
     * When true, error throws after logging. noTiltError never throws.
     */
    private static boolean exceptionOnError = false;

    public static void noTiltError(String message) {
        Log.e("ShPrj", "Error :" + message);
    }

    public static void error(String message) {
        Log.e("ShPrj", "Error :" + message);
        if (exceptionOnError)
            throw (new RuntimeException("Tilt"));

    }

    public static void error(String str, int param1) {
        // Adds a placeholder when missing so the value still appears. Example: "bad id" with 7
        // logs "bad id : 7".
        if (!str.contains("%1$d"))
            str = str + " : %1$d";
        error(String.format(str, new Object[] {
            Integer.valueOf(param1)
        }));
    }

    public static void error(String str, int param1, int param2) {
        // No placeholder is added here, so str must hold its own format specifiers for the values
        // to show.
        error(String.format(str, new Object[] {
            Integer.valueOf(param1), Integer.valueOf(param2)
        }));
    }

    public static void error(String str, int param1, int param2, int param3) {
        error(String.format(str, new Object[] {
            Integer.valueOf(param1), Integer.valueOf(param2), Integer.valueOf(param3)
        }));
    }

    public static void trace(String str) {
        if (traceOn)
            Log.i("ShPrj", "Logi :" + str);

    }

    public static void trace(String str, int param1){
        // Returning early skips the formatting cost when tracing is off.
        if (!traceOn)
            return;
        if (!str.contains("%1$d"))
            str = str + " : %1$d";
        trace(String.format(str, new Object[] {
            Integer.valueOf(param1)
        }));
    }

    public static void trace(String str, int param1, int param2){
        if (traceOn)
            trace(String.format(str, new Object[] {
                Integer.valueOf(param1), Integer.valueOf(param2)
            }));
    }

    public static void trace(String str, int param1, int param2, int param3)
    {
        if (traceOn)
            trace(String.format(str, new Object[] {
                Integer.valueOf(param1), Integer.valueOf(param2), Integer.valueOf(param3)
            }));
    }

    public static void trace(String str, int param1, int param2, int param3, int param4) {
        if (traceOn)
            trace(String.format(str, new Object[] {
                Integer.valueOf(param1), Integer.valueOf(param2), Integer.valueOf(param3), Integer.valueOf(param4)
            }));
    }

    public static void trace(String message, boolean val) {
        if (traceOn)
            trace(message + " : " + boolString(val));
    }

    private static String boolString(boolean b) {
        return b ? "true" : "false";
    }
}
