package com.weltanor.chigger.apss2016.Security;

/**
 * The short programme: the day shown directly (0 when none) and that day's only hall (0 when it has
 * several).
 */
public class ShortProgramme {
    private static ShortProgramme instance;
    private int idDay;
    private int idHall;

    public static synchronized ShortProgramme getInstance() {
        if (instance == null) {
            instance = new ShortProgramme();
        }
        return instance;
    }

    public int getIdDay() {
        return idDay;
    }

    public void setidDay(int idDay) {
        this.idDay = idDay;
    }

    public int getIdHall() {
        return idHall;
    }

    public void setIdHall(int idHall) {
        this.idHall = idHall;
    }
}
