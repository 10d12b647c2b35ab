/*
 * Text helpers for the senders, reached through one lazily created shared instance. They normalize
 * line breaks, transliterate Cyrillic letters to Latin, and parse either HTML tag attributes or
 * delimited key=value text. Both parsers return maps that keep first-insertion order.
 */
package belsaria.sender.freesmsmainapp.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers shared by the senders.
 */
public class Utils {

    /**
     * Set on the first getInstance call and returned on every later one.
     */
    private static Utils instance;

    /**
     * Parallel to LATIN: a letter's position here indexes its Latin spelling, so both must keep
     * the same length (36). ъ and ь map to empty strings and vanish.
     */
    private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяңөү";
    private static final String[] LATIN = {"a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m",
            "n", "o", "p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya",
            "ng", "o", "u"};

    private static final Pattern tagPattern = Pattern.compile("<[^>]*>");
    /**
     * Group 1 is the name; groups 2, 3 and 4 hold a double-quoted, single-quoted or bare value,
     * and only one of them matches.
     */
    private static final Pattern attributePattern =
            Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    /**
     * Every line break ("\n", "\r" or "\r\n") becomes "\r\n".
     */
    public String change_NSpecialSymbolsTo_R_N(String text) {
        // The alternation tries \r\n first, so a Windows break stays one break: "a\r\nb" stays as
        // it is instead of becoming "a\r\n\r\nb".
        return text.replaceAll("\r\n|\r|\n", "\r\n");
    }

    /**
     * Russian and Kyrgyz letters to Latin ones; other characters are kept.
     */
    public String translit(String text) {
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Lower-cases before the lookup so capitals find their entry; Latin letters, digits
            // and punctuation are not found and are copied unchanged.
            int index = CYRILLIC.indexOf(Character.toLowerCase(c));
            if (index < 0) {
                result.append(c);
            } else if (Character.isUpperCase(c) && LATIN[index].length() != 0) {
                // Only the first Latin letter is capitalized, so Щ gives "Shch". Empty spellings
                // skip this branch, where charAt(0) would throw, and add nothing.
                result.append(Character.toUpperCase(LATIN[index].charAt(0))).append(LATIN[index].substring(1));
            } else {
                result.append(LATIN[index]);
            }
        }
        return result.toString();
    }

    /**
     * The attributes of the HTML tags in a line, name to value: quoted or bare values.
     */
    public Map<String, String> parsePairs(String line) {
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        Matcher tag = tagPattern.matcher(line);
        while (tag.find()) {
            Matcher attribute = attributePattern.matcher(tag.group());
            while (attribute.find()) {
                // An empty quoted value maps to "", not null. A later attribute with the same
                // name, in any tag, replaces the earlier value.
                String value = attribute.group(2) != null ? attribute.group(2)
                        : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
                pairs.put(attribute.group(1), value);
            }
        }
        return pairs;
    }

    /**
     * "k=v" pieces split on the delimiter, each at its first "=", in their order.
     */
    public Map<String, String> parsePairsUrl(String text, String delimiter) {
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        // The delimiter is quoted so it splits literally even if it is "." or "|". split drops
        // trailing empty pieces and the loop skips inner ones.
        for (String piece : text.split(Pattern.quote(delimiter))) {
            if (piece.length() == 0) continue;
            int equals = piece.indexOf('=');
            // A piece with no '=' maps to "", and "a=b=c" maps a to "b=c". A repeated key keeps
            // its last value but its first position.
            if (equals < 0) pairs.put(piece, "");
            else pairs.put(piece.substring(0, equals), piece.substring(equals + 1));
        }
        return pairs;
    }
}
