package com.weltanor.chigger.apss2016.Security;

/**
 * The signed-in user as the screens see it, loaded from the local database on each sync.
 */
public class User {
    private static User instance;
    private int id;
    private String password = "";
    private int firstStart;

    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirstStart(int firstStart) {
        this.firstStart = firstStart;
    }
}
