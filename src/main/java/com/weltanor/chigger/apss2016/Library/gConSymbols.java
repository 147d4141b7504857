/*
 * Holds one shared, non-final static string, Info, set to the letter i.
 */
package com.weltanor.chigger.apss2016.Library;

public class gConSymbols {
    public static String Info = "i";
}
