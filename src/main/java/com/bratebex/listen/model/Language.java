package com.bratebex.listen.model;

/**
 * One language of the languages feed: its code (such as "en"), its name and its texts.
 */
public class Language {
    public String code;
    public String name;
    public LanguageStrings strings;
}
