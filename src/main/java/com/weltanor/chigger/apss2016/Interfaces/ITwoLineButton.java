/*
 * Contract for items shown as buttons with an id and two text lines.
 */
package com.weltanor.chigger.apss2016.Interfaces;

public interface ITwoLineButton {
    public Long getId();
    public String firstLine();
    public String secondLine();
}
