// Stand-in for the IntelliJ IDEA host (not the real platform): a file language, known by its id.
package com.intellij.lang;

public class Language {

    /** The language of files the stand-in does not know. */
    public static final Language ANY = new Language("");

    private final String id;

    protected Language(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Language: " + id;
    }
}
