/*
 * Empty class with a no-argument constructor and no fields or methods.
 */
package com.weltanor.chigger.apss2016.Library;

public class gConContext {

    public gConContext() {
    }
}
