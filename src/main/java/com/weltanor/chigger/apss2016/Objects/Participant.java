package com.weltanor.chigger.apss2016.Objects;

/**
 * A participant of the conference, as read from the participant table.
 */
public class Participant {
    private String name;

    public Participant(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
