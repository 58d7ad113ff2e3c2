/*
 * Describes one icon font to the Iconics library: it maps each EcIconics constant's name to its
 * glyph character, lists the names and loads the font file from the assets. The name map and the
 * Typeface are static, built on first request and then shared by every instance; the author, URL,
 * description and license fields are all empty strings.
 */
package com.jaldalio.lite.t.iconics;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The app's icon font (assets/fonts/ec_iconfont.ttf) for Iconics: its glyphs are the EcIconics
 * constants, whose names all start with the mapping prefix "kuu".
 */
public class EcITypeface implements ITypeface {
    private static final String TTF_FILE = "fonts/ec_iconfont.ttf";
    private static final String MAPPING_PREFIX = "kuu";

    private static Typeface typeface = null;
    private static HashMap<String, Character> mChars;

    @Override
    public IIcon getIcon(String key) {
        // Looks the key up by constant name, so it must match a name exactly as getIcons returns
        // it.
        return EcIconics.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        // Built on the first call: a map from each constant's name to its character, cached in the
        // static field for every later call and for getIconCount.
        if (mChars == null) {
            HashMap<String, Character> aChars = new HashMap<>();
            for (EcIconics v : EcIconics.values()) {
                aChars.put(v.name(), v.character);
            }
            mChars = aChars;
        }
        return mChars;
    }

    @Override
    public String getMappingPrefix() {
        return MAPPING_PREFIX;
    }

    @Override
    public String getFontName() {
        return "EcIconics";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        // A new list on each call, in the order EcIconics.values() returns.
        Collection<String> icons = new LinkedList<>();
        for (EcIconics value : EcIconics.values()) {
            icons.add(value.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    /**
     * Loaded from the assets once and then shared; null when the file can't be read.
     */
    @Override
    public Typeface getTypeface(Context context) {
        // A failed load leaves the field null, so the next call tries the asset again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }
}
