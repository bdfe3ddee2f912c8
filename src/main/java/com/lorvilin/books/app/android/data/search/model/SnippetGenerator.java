/*
 * Builds a highlighted search snippet: a fragment over 100 characters that has word locations is
 * cut to at most 100 characters starting near the first match. Each word range is then shifted
 * left by the number of characters cut from the front and given a background span in the
 * searchHighlight colour.
 */
package com.lorvilin.books.app.android.data.search.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import com.lorvilin.books.app.android.R;

import java.util.List;

public class SnippetGenerator {

    public static SpannableString shrinkResultText(Context context, String fragmentText, List<FragmentWordLocation> wordLocations) {
        // Characters dropped from the front; it is subtracted from every offset so that each range
        // still covers the same word in the snippet.
        int originalOffset = 0;
        if (wordLocations != null && wordLocations.size() > 0 && fragmentText.length() > 100) {
            String textToSearch;

            // Start the snippet at the first word boundary about 20 characters before the first match
            if(wordLocations.get(0).startingOffset > 20){
                // Example: a first match at 150 in a 400-character text gives 130; a space at 134
                // moves the start to 135, keeping characters 135 to 234, so a match at 150-158
                // becomes 15-23.
                int startingIndex = wordLocations.get(0).startingOffset-20;
                if(startingIndex >= fragmentText.length()){
                    startingIndex = fragmentText.length()-100;
                }
                if(startingIndex < 0) startingIndex = 0;
                String subText100 = fragmentText.substring(startingIndex);
                // Without a space indexOf returns -1, so adding 1 gives 0 and nothing extra is
                // skipped.
                int indexOfFirstSpace = subText100.indexOf(" ")+1;
                subText100 = subText100.substring(indexOfFirstSpace);
                originalOffset = startingIndex + indexOfFirstSpace;
                textToSearch = subText100;
            } else {
                textToSearch = fragmentText;
            }

            if (textToSearch.length() > 100) {
                textToSearch = textToSearch.substring(0, 100);
            }
            fragmentText = textToSearch;
        }

        SpannableString s = new SpannableString(fragmentText);


        if (wordLocations != null) {
            for (FragmentWordLocation wordLocation : wordLocations) {
                // A range pushed before the start or past the end of the shortened text makes
                // setSpan throw; the catch skips only that range.
                try {
                    s.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.searchHighlight)),
                            wordLocation.startingOffset - originalOffset,
                            wordLocation.endingOffset - originalOffset,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {

                }
            }
        }
        return s;
    }

}
