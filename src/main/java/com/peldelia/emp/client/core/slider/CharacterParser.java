package com.peldelia.emp.client.core.slider;

import android.icu.text.Transliterator;

/**
 * Turns Chinese text into its pinyin spelling (no tone marks) through the platform ICU
 * transliterator; other characters are kept as they are.
 */
public class CharacterParser {
    /**
     * Built when the class loads; android.icu needs API level 24 or higher.
     */
    private static CharacterParser characterParser = new CharacterParser();
    private Transliterator transliterator;

    private CharacterParser() {
        // Han-Latin gives pinyin with tone marks; Latin-ASCII then removes them.
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * Each Han character is spelled on its own, so "张三" gives "zhangsan" and "李a1" gives "lia1".
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        int i = 0;
        // Steps by code point, so Han characters outside the BMP (surrogate pairs) are not split.
        // A null chs throws NullPointerException.
        while (i < chs.length()) {
            int cp = chs.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                // Transliterating one character at a time joins the syllables with nothing between
                // them, as in "zhangsan".
                buffer.append(transliterator.transliterate(ch));
            } else {
                buffer.append(ch);
            }
            i += Character.charCount(cp);
        }
        return buffer.toString();
    }
}
