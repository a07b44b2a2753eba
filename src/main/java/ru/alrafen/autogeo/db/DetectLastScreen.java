/*
 * Keeps one string for the whole process: the last screen name passed to setLastScreen.
 * getInstance creates the single instance lazily under the class lock.
 */
package ru.alrafen.autogeo.db;

/**
 * Запоминает последний показанный экран каталога (одиночка).
 */
public class DetectLastScreen {

    private static DetectLastScreen instance;

    private String lastScreen;

    public static synchronized DetectLastScreen getInstance() {
        if (instance == null) {
            instance = new DetectLastScreen();
        }
        return instance;
    }

    public void setLastScreen(String lastScreen) {
        this.lastScreen = lastScreen;
    }
}
