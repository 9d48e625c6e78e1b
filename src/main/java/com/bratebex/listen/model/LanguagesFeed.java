package com.bratebex.listen.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.utils.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The app's languages, a JSON array of {code, name, strings}. Observers hear every load, a failed
 * one too (with the exception), since the start-up chain waits on it.
 */
public class LanguagesFeed extends Feed {

    private ArrayList<Language> languages = new ArrayList<Language>();

    @Override
    public void parseData(InputStream is) {
        Object result;
        try {
            ArrayList<Language> parsed = new Gson().fromJson(new InputStreamReader(is, StandardCharsets.UTF_8),
                    new TypeToken<ArrayList<Language>>() {}.getType());
            if (parsed == null) {
                throw new IllegalStateException("no languages");
            }
            languages = parsed;
            result = languages;
        } catch (Exception e) {
            Log.e("languages not parsed: " + e);
            result = e;
        }
        setChanged();
        notifyObservers(result);
    }

    /**
     * Null when the code is unknown.
     */
    public Language getLanguage(String code) {
        for (Language language : languages) {
            if (language.code != null && language.code.equalsIgnoreCase(code)) {
                return language;
            }
        }
        return null;
    }
}
