/*
 * Builds two fixed, ordered tables of LanguageEntry objects when the class loads, each entry
 * pairing a Locale with two text labels and a byte code. The first static block fills
 * primaryLanguages with 40 entries and the second fills secondaryLanguages with 46, in the order
 * written, so list positions follow that order. The two tables share their first ten entries
 * unchanged but then differ in which locales appear and which byte code each language carries. An
 * entry looked up by code or by Locale can therefore differ depending on which table is used.
 */
package com.lanlerio.aqsh.device.rules;

import com.lanlerio.aqsh.core.language.LanguageEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Both fields are final references to mutable ArrayLists, so any caller can still change the
 * tables after loading; the class offers nothing besides these two static fields.
 */
public class LanguageOptions {

    /**
     * 主要可选语言
     */
    public static final List<LanguageEntry> primaryLanguages = new ArrayList<>(46);

    /**
     * 次要可选语言
     */
    public static final List<LanguageEntry> secondaryLanguages = new ArrayList<>(46);

    static {
        // An empty country string makes the Locale name only a language; just six entries in this
        // table also set a country, such as the two Chinese entries kept apart by CN and TW.
        primaryLanguages.add(new LanguageEntry(new Locale("en", ""), "English", "enUS", (byte) 0));
        primaryLanguages.add(new LanguageEntry(new Locale("zh", "CN"), "中文简体", "zhCN", (byte) 1));
        // Byte codes do not follow list position: this third entry carries 0x0E (14) and Thai, the
        // seventh, carries 19, so a code must be read from its entry, never derived from the
        // index.
        primaryLanguages.add(new LanguageEntry(new Locale("zh", "TW"), "中文繁体", "zhTR", (byte) 0x0E));
        primaryLanguages.add(new LanguageEntry(new Locale("pt", ""), "português", "portugu", (byte) 3));
        primaryLanguages.add(new LanguageEntry(new Locale("es", ""), "español", "Spanish", (byte) 4));
        primaryLanguages.add(new LanguageEntry(new Locale("de", ""), "Deutsch", "Deutsch", (byte) 5));
        primaryLanguages.add(new LanguageEntry(new Locale("th", ""), "ภาษาไทย", "Thai", (byte) 19));
        primaryLanguages.add(new LanguageEntry(new Locale("tr", ""), "Türkçe", "Turkey", (byte) 7));
        primaryLanguages.add(new LanguageEntry(new Locale("vi", ""), "Việt Nam", "Vietnam", (byte) 8));
        primaryLanguages.add(new LanguageEntry(new Locale("ru", ""), "Русский", "Russian", (byte) 9));
        // French and Greek use decimal 10 and 11 here and hex 0x0A and 0x0B in the second table,
        // which are the same values.
        primaryLanguages.add(new LanguageEntry(new Locale("fr", ""), "Français", "French", (byte) 10));
        primaryLanguages.add(new LanguageEntry(new Locale("in", ""), "Indonesia", "Indonesian", (byte) 24));
        primaryLanguages.add(new LanguageEntry(new Locale("ms", ""), "Malay", "Malay", (byte) 20));
        primaryLanguages.add(new LanguageEntry(new Locale("nl", ""), "Nederlands", "Dutch", (byte) 16));
        primaryLanguages.add(new LanguageEntry(new Locale("da", ""), "Dansk", "Danish", (byte) 23));
        primaryLanguages.add(new LanguageEntry(new Locale("pl", ""), "Polski", "Polish", (byte) 17));
        primaryLanguages.add(new LanguageEntry(new Locale("el", ""), "ελληνικά", "Greek", (byte) 11));
        primaryLanguages.add(new LanguageEntry(new Locale("it", ""), "lingua italiana", "Italy", (byte) 12));
        primaryLanguages.add(new LanguageEntry(new Locale("sv", ""), "svenska", "Sweden", (byte) 13));
        primaryLanguages.add(new LanguageEntry(new Locale("hu", ""), "Magyar", "Hungary", (byte) 21));
        primaryLanguages.add(new LanguageEntry(new Locale("fil", ""), "Pilipino", "Filipino", (byte) 21));
        primaryLanguages.add(new LanguageEntry(new Locale("bg", ""), "български", "Bulgarian", (byte) 0x0F));
        primaryLanguages.add(new LanguageEntry(new Locale("fi", ""), "suomalainen", "Finnish", (byte) 0x12));
        primaryLanguages.add(new LanguageEntry(new Locale("ar", ""), "العربية", "Arabic", (byte) 0x1C));
        primaryLanguages.add(new LanguageEntry(new Locale("iw", ""), "עברי", "Hebrew", (byte) 0x16));
        primaryLanguages.add(new LanguageEntry(new Locale("ro", ""), "românesc", "Romania", (byte) 26));
        primaryLanguages.add(new LanguageEntry(new Locale("cs", ""), "Čestina", "Czech", (byte) 27));
        primaryLanguages.add(new LanguageEntry(new Locale("bs", ""), "bosanski", "Bosnian", (byte) 29));
        primaryLanguages.add(new LanguageEntry(new Locale("hi", ""), "इंडिया", "India", (byte) 25));
        // Norwegian uses Locale "nb" with code 31 here, while the second table uses "no" with code
        // 32, so a Locale match found in one table misses in the other.
        primaryLanguages.add(new LanguageEntry(new Locale("nb", ""), "Norge", "Norwegian", (byte) 31));
        // Persian carries 0x20 (32) here but 29 in the second table, and the two tables also give
        // it different display labels.
        primaryLanguages.add(new LanguageEntry(new Locale("fa", ""), "ایران", "Persian", (byte) 0x20));
        // Shares language "ar" with the Arabic entry above but sets country IL, so the two Locales
        // are not equal and each keeps its own code: 0x1C (28) there and 33 here.
        primaryLanguages.add(new LanguageEntry(new Locale("ar", "IL"), "עברית", "Israeli", (byte) 33));
        primaryLanguages.add(new LanguageEntry(new Locale("uk", ""), "українська", "Ukrainian", (byte) 34));
        primaryLanguages.add(new LanguageEntry(new Locale("ja", "JP"), "日本語", "Japanese", (byte) 35));
        primaryLanguages.add(new LanguageEntry(new Locale("lo", "LA"), "ລາວ", "Lao", (byte) 36));
        primaryLanguages.add(new LanguageEntry(new Locale("sk", ""), "Slovaški", "Slovak", (byte) 37));
        // Azerbaijani keeps code 43 in both tables, as Myanmar keeps 47, but neighbouring codes
        // change meaning: 44 and 45 are Slovenian and Latvian here and Kazakh and Armenian in the
        // second table.
        primaryLanguages.add(new LanguageEntry(new Locale("az", ""), "Azərbaycan", "Azerbaijani", (byte) 43));
        // This Slovenian Locale has no country, whereas the second table's uses SI, so an equality
        // check against one does not match the other.
        primaryLanguages.add(new LanguageEntry(new Locale("sl", ""), "Slovenščina", "Slovenian", (byte) 44));
        primaryLanguages.add(new LanguageEntry(new Locale("lv", ""), "latviešu", "Latvian", (byte) 45));
        primaryLanguages.add(new LanguageEntry(new Locale("my", "rMM"), "မြန်မာ", "Myanmar", (byte) 47));

    }

    static {
        // The first ten entries repeat the primary table's exactly, from English at code 0 through
        // Russian at 9.
        secondaryLanguages.add(new LanguageEntry(new Locale("en", ""), "English", "enUS", (byte) 0));
        secondaryLanguages.add(new LanguageEntry(new Locale("zh", "CN"), "中文简体", "zhCN", (byte) 1));
        secondaryLanguages.add(new LanguageEntry(new Locale("zh", "TW"), "中文繁体", "zhTR", (byte) 0x0E));
        secondaryLanguages.add(new LanguageEntry(new Locale("pt", ""), "português", "portugu", (byte) 3));
        secondaryLanguages.add(new LanguageEntry(new Locale("es", ""), "español", "Spanish", (byte) 4));
        secondaryLanguages.add(new LanguageEntry(new Locale("de", ""), "Deutsch", "Deutsch", (byte) 5));
        secondaryLanguages.add(new LanguageEntry(new Locale("th", ""), "ภาษาไทย", "Thai", (byte) 19));
        secondaryLanguages.add(new LanguageEntry(new Locale("tr", ""), "Türkçe", "Turkey", (byte) 7));
        secondaryLanguages.add(new LanguageEntry(new Locale("vi", ""), "Việt Nam", "Vietnam", (byte) 8));
        secondaryLanguages.add(new LanguageEntry(new Locale("ru", ""), "Русский", "Russian", (byte) 9));
        secondaryLanguages.add(new LanguageEntry(new Locale("fr", ""), "français", "French", (byte) 0x0A));
        secondaryLanguages.add(new LanguageEntry(new Locale("in", ""), "Indonesia", "Indonesian", (byte) 24));
        secondaryLanguages.add(new LanguageEntry(new Locale("ms", ""), "Malay", "Malay", (byte) 20));
        secondaryLanguages.add(new LanguageEntry(new Locale("nl", ""), "Nederlands", "Dutch", (byte) 16));
        secondaryLanguages.add(new LanguageEntry(new Locale("da", ""), "Dansk", "Danish", (byte) 23));
        secondaryLanguages.add(new LanguageEntry(new Locale("pl", ""), "Polski", "Polish", (byte) 17));
        secondaryLanguages.add(new LanguageEntry(new Locale("el", ""), "ελληνικά", "Greek", (byte) 0x0B));
        secondaryLanguages.add(new LanguageEntry(new Locale("it", ""), "lingua italiana", "Italy", (byte) 12));
        secondaryLanguages.add(new LanguageEntry(new Locale("sv", ""), "svenska", "Sweden", (byte) 13));
        // Hungarian is absent at this point, unlike in the primary table; it appears further down
        // with code 34 instead of 21.
        secondaryLanguages.add(new LanguageEntry(new Locale("fil", ""), "Pilipino", "Filipino", (byte) 21));
        secondaryLanguages.add(new LanguageEntry(new Locale("bg", ""), "български", "Bulgarian", (byte) 0x0F));
        secondaryLanguages.add(new LanguageEntry(new Locale("fi", ""), "suomalainen", "Finnish", (byte) 0x12));
        secondaryLanguages.add(new LanguageEntry(new Locale("ar", ""), "العربية", "Arabic", (byte) 0x1C));
        secondaryLanguages.add(new LanguageEntry(new Locale("iw", ""), "עברי", "Hebrew", (byte) 0x16));
        secondaryLanguages.add(new LanguageEntry(new Locale("ro", ""), "românesc", "Romania", (byte) 26));
        secondaryLanguages.add(new LanguageEntry(new Locale("cs", ""), "čeština", "Czech", (byte) 27));
        secondaryLanguages.add(new LanguageEntry(new Locale("hi", ""), "इंडिया", "India", (byte) 25));
        // From here to the end the codes rise by one per entry, from 29 for Persian through 47 for
        // Myanmar, unlike the unordered codes above.
        secondaryLanguages.add(new LanguageEntry(new Locale("fa", ""), "فارسی", "Persian", (byte) 29));
        secondaryLanguages.add(new LanguageEntry(new Locale("sr", ""), "srpski језик", "srpski", (byte) 30));
        secondaryLanguages.add(new LanguageEntry(new Locale("uk", ""), "Українська", "Ukrainian", (byte) 31));
        secondaryLanguages.add(new LanguageEntry(new Locale("no", ""), "norsk språk", "nbNO", (byte) 32));
        secondaryLanguages.add(new LanguageEntry(new Locale("ja", "JP"), "日本語", "Japanese", (byte) 33));
        secondaryLanguages.add(new LanguageEntry(new Locale("hu", ""), "Magyar", "Hungary", (byte) 34));
        secondaryLanguages.add(new LanguageEntry(new Locale("mk", ""), "македонски јазик", "Macedonian", (byte) 35));
        // Slovak carries 36 here against 37 in the primary table, and its second label also
        // differs.
        secondaryLanguages.add(new LanguageEntry(new Locale("sk", ""), "Slovaški", "slovencina", (byte) 36));
        secondaryLanguages.add(new LanguageEntry(new Locale("lv", ""), "latviešu", "lvLV", (byte) 37));
        secondaryLanguages.add(new LanguageEntry(new Locale("lt", ""), "Lietuvis", "ltLT ", (byte) 38));
        secondaryLanguages.add(new LanguageEntry(new Locale("et", ""), "eesti ", "etEE  ", (byte) 39));
        secondaryLanguages.add(new LanguageEntry(new Locale("lo", "LA"), "ລາວ ", "Lao", (byte) 40));
        secondaryLanguages.add(new LanguageEntry(new Locale("sl", "SI"), "Slovenščina", "Slovenian", (byte) 41));
        secondaryLanguages.add(new LanguageEntry(new Locale("hr", "HR"), "Hrvatski", "Croatian", (byte) 42));
        secondaryLanguages.add(new LanguageEntry(new Locale("az", ""), "Azərbaycan", "Azerbaijani", (byte) 43));
        secondaryLanguages.add(new LanguageEntry(new Locale("kk", "KZ"), "қазақ тілі", "Kazakh", (byte) 44));
        secondaryLanguages.add(new LanguageEntry(new Locale("hy", "AM"), "Հայերէն", "Armenian", (byte) 45));
        secondaryLanguages.add(new LanguageEntry(new Locale("uz", "UZ-Cyrl"), "Uzbekistan", "Uzbek", (byte) 46));
        // The last entry brings the table to 46, matching the initial capacity given for both
        // lists.
        secondaryLanguages.add(new LanguageEntry(new Locale("my", "rMM"), "မြန်မာ", "Myanmar", (byte) 47));
    }
}
