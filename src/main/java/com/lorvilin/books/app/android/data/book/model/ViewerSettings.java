/*
 * Holds an immutable viewer configuration. toJSON maps the two mode enums to lowercase strings and
 * adds the font size, the column gap and two fixed flags. ScrollMode also carries an int code
 * through Enumerations.EnumInt, and getValFromInt turns a stored code back into a mode.
 */
package com.lorvilin.books.app.android.data.book.model;

import com.lorvilin.books.app.android.util.Enumerations;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerSettings {
    private final SyntheticSpreadMode mSyntheticSpreadMode;
    private final ScrollMode mScrollMode;
    private final int mFontSize;
    private final int mColumnGap;

    public ViewerSettings(SyntheticSpreadMode mSyntheticSpreadMode, ScrollMode mScrollMode, int mFontSize, int mColumnGap) {
        this.mSyntheticSpreadMode = mSyntheticSpreadMode;
        this.mScrollMode = mScrollMode;
        this.mFontSize = mFontSize;
        this.mColumnGap = mColumnGap;
    }

    public SyntheticSpreadMode getSyntheticSpreadMode() {
        return mSyntheticSpreadMode;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public int getColumnGap() {
        return mColumnGap;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject o = new JSONObject();

        String spreadmode = "";
        // Every constant has a case, so the "" starting value never survives. A null mode throws
        // NullPointerException at the switch.
        switch (mSyntheticSpreadMode) {
            case AUTO:
                spreadmode = "auto";
                break;
            case DOUBLE:
                spreadmode = "double";
                break;
            case SINGLE:
                spreadmode = "single";
                break;
        }
        o.put("syntheticSpread", spreadmode);

        String scrollmode = "";
        // Same rule as above: a null scroll mode throws NullPointerException here.
        switch (mScrollMode) {
            case AUTO:
                scrollmode = "auto";
                break;
            case DOCUMENT:
                scrollmode = "scroll-doc";
                break;
            case CONTINUOUS:
                scrollmode = "scroll-continuous";
                break;
        }
        o.put("scroll", scrollmode);

        o.put("fontSize", mFontSize);
        o.put("columnGap", mColumnGap);

        // Both flags are written as the string "true", not as JSON booleans.
        o.put("mediaOverlaysPreservePlaybackWhenScroll", "true");
        o.put("enableGPUHardwareAccelerationCSS3D", "true");

        return o;
    }

    @Override
    public String toString() {
        return "ViewerSettings{" +
                "mSyntheticSpreadMode=" + mSyntheticSpreadMode +
                ", mScrollMode=" + mScrollMode +
                ", mFontSize=" + mFontSize +
                ", mColumnGap=" + mColumnGap +
                '}';
    }

    public enum SyntheticSpreadMode { AUTO, DOUBLE, SINGLE }
    public enum ScrollMode implements Enumerations.EnumInt {
        /**
         * Codes 0 to 2 follow declaration order, and getValFromInt returns the first constant
         * whose code matches.
         */
        AUTO(0), DOCUMENT(1), CONTINUOUS(2);

        private int type;
        ScrollMode(int type){
            this.type = type;
        }

        @Override
        public int getVal() {
            return type;
        }

        public static ScrollMode getValFromInt(int type){
            for (ScrollMode mode : values()){
                if (mode.getVal() == type){
                    return mode;
                }
            }
            // Any code with no matching constant, such as 7 or -1, falls back to CONTINUOUS rather
            // than failing.
            return CONTINUOUS;
        }
    }
}
