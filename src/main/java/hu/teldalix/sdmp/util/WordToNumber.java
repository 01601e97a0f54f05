package hu.teldalix.sdmp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a number written in English words, as upper-cased speech gives it: "FIFTEEN" is 15,
 * "TWENTY FIVE" is 25, "TWO HUNDRED AND FIVE" is 205.
 */
public class WordToNumber {

    private static final Map<String, Long> UNITS = new HashMap<String, Long>();
    private static final Map<String, Long> SCALES = new HashMap<String, Long>();

    static {
        String[] units = {"ZERO", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT",
                "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN",
                "SEVENTEEN", "EIGHTEEN", "NINETEEN"};
        for (int i = 0; i < units.length; i++) {
            UNITS.put(units[i], (long) i);
        }
        String[] tens = {"TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY", "EIGHTY", "NINETY"};
        for (int i = 0; i < tens.length; i++) {
            UNITS.put(tens[i], (long) (i + 2) * 10);
        }
        SCALES.put("THOUSAND", 1000L);
        SCALES.put("MILLION", 1000000L);
        SCALES.put("BILLION", 1000000000L);
    }

    /**
     * Words are separated by spaces or hyphens; "AND" is skipped.
     *
     * @throws NumberFormatException when a word is not a number word
     */
    public static Long convert(String text) {
        long total = 0;
        long current = 0;
        for (String word : text.trim().toUpperCase().split("[\\s-]+")) {
            if (word.equals("AND")) {
                continue;
            }
            if (UNITS.containsKey(word)) {
                current += UNITS.get(word);
            } else if (word.equals("HUNDRED")) {
                // A bare "HUNDRED" counts as one hundred.
                current = (current == 0 ? 1 : current) * 100;
            } else if (SCALES.containsKey(word)) {
                total += (current == 0 ? 1 : current) * SCALES.get(word);
                current = 0;
            } else {
                throw new NumberFormatException("Not a number word: " + word);
            }
        }
        return total + current;
    }
}
