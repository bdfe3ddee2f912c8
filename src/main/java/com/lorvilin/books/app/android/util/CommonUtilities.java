package com.lorvilin.books.app.android.util;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared across the app: CSS rgba() colours, the PDF JsonRect location format,
 * text clean-up, locale, JWT claims decoding, files and preferences.
 */
public class CommonUtilities {

    // "rgba(249,236,93,0.5)" or "rgb(249,236,93)", spaces allowed.
    private static final Pattern RGBA_PATTERN = Pattern.compile(
            "\\s*rgba?\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*(?:,\\s*([0-9]*\\.?[0-9]+)\\s*)?\\)\\s*");

    private CommonUtilities() {}

    //region Colours

    /**
     * Parses a CSS rgba()/rgb() string into {r, g, b, a}: r, g and b from 0 to 255, a from 0 to 1.
     * Null or an unparseable string gives null.
     */
    private static double[] parseRgba(String rgba) {
        if (rgba == null) return null;
        Matcher m = RGBA_PATTERN.matcher(rgba);
        if (!m.matches()) return null;
        double r = Math.min(255, Integer.parseInt(m.group(1)));
        double g = Math.min(255, Integer.parseInt(m.group(2)));
        double b = Math.min(255, Integer.parseInt(m.group(3)));
        double a = m.group(4) == null ? 1.0 : Math.min(1.0, Double.parseDouble(m.group(4)));
        return new double[]{r, g, b, a};
    }

    private static long toArgb(double a, double r, double g, double b) {
        return ((Math.round(a) & 0xFFL) << 24)
                | ((Math.round(r) & 0xFFL) << 16)
                | ((Math.round(g) & 0xFFL) << 8)
                | (Math.round(b) & 0xFFL);
    }

    /**
     * "rgba(r,g,b,a)" to the ARGB colour, as a long that callers narrow to an int. An unparseable
     * colour gives 0 (transparent).
     */
    public static long rgbaToHexLong(String rgba) {
        double[] c = parseRgba(rgba);
        if (c == null) return 0L;
        return toArgb(c[3] * 255, c[0], c[1], c[2]);
    }

    /**
     * "rgba(r,g,b,a)" to {r, g, b, a}, each from 0 to 1 (PDF colour points and opacity). Null for
     * a missing or unparseable colour.
     */
    public static double[] rgbaToComponents(String rgba) {
        double[] c = parseRgba(rgba);
        if (c == null) return null;
        return new double[]{c[0] / 255.0, c[1] / 255.0, c[2] / 255.0, c[3]};
    }

    /**
     * An ARGB colour int to the stored "rgba(r,g,b,a)" form, alpha rounded to two decimals.
     */
    public static String hexToRGBA(int color) {
        double alpha = Math.round(((color >>> 24) & 0xFF) / 255.0 * 100) / 100.0;
        String alphaText = alpha == Math.rint(alpha) ? String.valueOf((int) alpha) : String.valueOf(alpha);
        return "rgba(" + ((color >> 16) & 0xFF) + "," + ((color >> 8) & 0xFF) + "," + (color & 0xFF)
                + "," + alphaText + ")";
    }

    /**
     * The colour as it shows over a white page, made opaque: each channel is blended with white
     * by the alpha, and the alpha becomes 0xFF.
     */
    public static long getAlphaScrubbedHex(String rgba) {
        double[] c = parseRgba(rgba);
        if (c == null) return 0xFFFFFFFFL;
        double a = c[3];
        return toArgb(255, c[0] * a + 255 * (1 - a), c[1] * a + 255 * (1 - a), c[2] * a + 255 * (1 - a));
    }

    /**
     * Black or white, whichever reads better on the opaque background of getAlphaScrubbedHex.
     */
    public static long getContrastTextColour(String rgba) {
        long background = getAlphaScrubbedHex(rgba);
        double luminance = (0.299 * ((background >> 16) & 0xFF)
                + 0.587 * ((background >> 8) & 0xFF)
                + 0.114 * (background & 0xFF)) / 255.0;
        return luminance > 0.5 ? 0xFF000000L : 0xFFFFFFFFL;
    }

    //endregion

    //region PDF locations (JsonRect)

    /**
     * The page of a JsonRect location: {"Page":12} or {"Page":12,"Rects":[[x,y,w,h],...]}, or a
     * bare page number ("12", as search results and page targets give it).
     * Throws IllegalArgumentException when the text is not such a location.
     */
    public static int fromJsonRectFormat(String jsonRect) {
        if (jsonRect == null) throw new IllegalArgumentException("No JsonRect location");
        try {
            if (jsonRect.trim().matches("\\d+")) return Integer.parseInt(jsonRect.trim());
            return new JSONObject(jsonRect).getInt("Page");
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a JsonRect location: " + jsonRect, e);
        }
    }

    /**
     * Builds the JsonRect location {"Page":n,"Rects":[[left,bottom,width,height],...]} that
     * PDFViewFragment.drawVisibleHighlights reads back.
     */
    public static String rectsToJson(List<double[]> rects, int pageNumber) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"Page\":").append(pageNumber).append(",\"Rects\":[");
        if (rects != null) {
            for (int i = 0; i < rects.size(); i++) {
                if (i > 0) sb.append(',');
                sb.append('[');
                double[] rect = rects.get(i);
                for (int j = 0; j < rect.length; j++) {
                    if (j > 0) sb.append(',');
                    sb.append(rect[j]);
                }
                sb.append(']');
            }
        }
        return sb.append("]}").toString();
    }

    //endregion

    //region Text

    /**
     * Prefix and title joined by a space ("The" + "Hobbit"); without a prefix, the title alone.
     */
    public static String getWholeTitle(String titlePrefix, String title) {
        String t = title == null ? "" : title;
        if (titlePrefix == null || titlePrefix.trim().isEmpty()) return t;
        return titlePrefix.trim() + " " + t;
    }

    /**
     * Line breaks and tabs become spaces; other control and invisible format characters (soft
     * hyphens, zero-width spaces) are dropped; the ends are trimmed. Null stays null.
     */
    public static String removeUnwantedChars(String s) {
        if (s == null) return null;
        return s.replaceAll("[\\r\\n\\t]+", " ")
                .replaceAll("[\\p{Cc}\\p{Cf}]", "")
                .trim();
    }

    /**
     * Runs of whitespace, non-breaking spaces included, become one space; the ends are trimmed.
     */
    public static String trimSpaces(String s) {
        if (s == null) return null;
        return s.replaceAll("[\\s\\u00A0\\u2007\\u202F]+", " ").trim();
    }

    /**
     * The dictionary looks up one word: the trimmed selection must be a single word with at least
     * one letter.
     */
    public static boolean isValidSelectionForDictionaryLookup(String selection) {
        if (selection == null) return false;
        String word = trimSpaces(selection);
        if (word.isEmpty() || word.contains(" ")) return false;
        for (int i = 0; i < word.length(); i++) {
            if (Character.isLetter(word.charAt(i))) return true;
        }
        return false;
    }

    //endregion

    /**
     * The device locale as language and region, e.g. "en-US"; the language alone when no region
     * is set.
     */
    public static String getLocaleAndRegion() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country == null || country.isEmpty()
                ? locale.getLanguage()
                : locale.getLanguage() + "-" + country;
    }

    /**
     * Decodes base64url text (padding optional), such as a JWT claims segment, into a UTF-8
     * string. Throws IllegalArgumentException on bad input.
     */
    public static String decode(String base64Url) {
        byte[] bytes = Base64.decode(base64Url, Base64.URL_SAFE);
        return new String(bytes, Charset.forName("UTF-8"));
    }

    /**
     * Deletes the folder with everything in it. A missing folder is left as it is.
     */
    public static void deleteUserFolder(String path) {
        if (path == null) return;
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            android.util.Log.w("CommonUtilities", "Could not delete " + file.getAbsolutePath());
        }
    }

    /**
     * Writes to the "GenericPrefs" file, the same file the injected SharedPreferences
     * (ApplicationModule.provideSharedPreferences) read, e.g. "pdf_view_mode".
     */
    public static void addToSharedPrefs(Context context, String key, int value) {
        context.getSharedPreferences(Constants.GENERIC_PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
