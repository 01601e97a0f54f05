package hu.teldalix.sdmp.util;

import java.util.Locale;

/**
 * Pairs each supported language with a Locale, a dictionary file name and a keyword grammar file
 * name. Both constants name the same dictionary file and differ in locale and grammar file.
 */
public enum Lang {
    ENG(Locale.US,"cmudict-en-us.dict","keywords_en.gram"),HUN(new Locale("hu"), "cmudict-en-us.dict","keywords_hu.gram");

    private Locale locale;
    private String dictionary;
    private String commands;

    Lang(Locale locale, String dictionary, String commands){
        this.locale = locale;
        this.dictionary = dictionary;
        this.commands = commands;
    }

    public String getDictionary() {
        return dictionary;
    }

    public String getCommands() {
        return commands;
    }

    public Locale getLocale() {
        return locale;
    }
}
