package com.lorvilin.books.app.android.data.search;

import android.content.Context;
import android.database.Cursor;

import com.lorvilin.books.app.android.data.search.model.Fragment;
import com.lorvilin.books.app.android.data.search.model.FragmentWordLocation;
import com.lorvilin.books.app.android.data.search.model.MatchedTermLocation;
import com.lorvilin.books.app.android.data.search.model.SearchData;
import com.lorvilin.books.app.android.data.search.model.SearchResult;
import com.lorvilin.books.app.android.data.search.model.SearchResults;
import com.lorvilin.books.app.android.data.search.model.SearchTerm;
import com.lorvilin.books.app.android.data.search.model.WordLocation;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BookSearchService
{
    Context _context;
    SQLiteBookSearchDataAccess _dao;

    public BookSearchService(Context context, SQLiteBookSearchDataAccess bookSearchDataAccess)
    {
        _context = context;
        _dao = bookSearchDataAccess;
    }

    /**
     * Returns a new map ordered by value, highest first. Ties are never reported as equal, so keys
     * with the same value are all kept instead of being merged into one entry.
     */
    public static <K, V extends Comparable<V>> Map<K, V> sortByValues(Map<K, V> map)
    {
        Comparator<K> valueComparator = (k1, k2) ->
        {
            int compare = map.get(k2).compareTo(map.get(k1));
            // Returning 1 rather than 0 for equal values keeps every key in the TreeMap. Without
            // it, fragments with the same rank would overwrite each other.
            if (compare == 0) return 1;
            else return compare;
        };
        Map<K, V> sortedByValues = new TreeMap<>(valueComparator);
        sortedByValues.putAll(map);
        return sortedByValues;
    }

    public SQLiteBookSearchDataAccess getDao() { return _dao; }

    /**
     * Returns false when no data access object was given. Every public query below then returns
     * null instead of a cursor or list.
     */
    public boolean openDao()
    {
        if (_dao == null)
            return false;
        return _dao.open();
    }

    public File getSearchDBFile()
    {
        return _dao != null ? _dao.getSearchDBFile() : null;
    }

    public boolean hasSearchDB()
    {
        return _dao != null && _dao.hasSearchDB();
    }

    public Cursor GetAutoCompleteResults(int termCount, int[] bookIds, String searchTerms)
    {
        if (!openDao())
            return null;
        return _dao.GetAutoCompleteResults(termCount, bookIds, searchTerms);
    }

    public Cursor getFragments(int fragmentId)
    {
        if (!openDao())
            return null;
        return _dao.getFragments(fragmentId);
    }

    public Cursor getFragmentId(String spineIdref, String firstWord)
    {
        if (!openDao())
            return null;
        return _dao.getFragmentId(spineIdref, firstWord);
    }

    public Cursor getFragmentIdByLocation(String spineIdref, String location)
    {
        if (!openDao())
            return null;
        return _dao.getFragmentIdByLocation(spineIdref, location);
    }

    /**
     * Lowercases and trims each term before the lookup. Each match is then rebuilt as a location
     * string with a start and end offset in the same file.
     */
    public List<String> GetMatchedTermLocations(List<String> searchTerms, int bookId)
    {
        if (!openDao())
            return null;

        // To make sure our search terms are all lowercase
        List<String> lowercaseTerms = new ArrayList<>();
        for (String term : searchTerms)
            lowercaseTerms.add(term.toLowerCase().trim());

        List<MatchedTermLocation> matchedTerms = _dao.GetMatchedTermLocations(lowercaseTerms, bookId);

        List<String> result = new ArrayList<>();
        for (MatchedTermLocation location : matchedTerms)
        {
            // location format
            // {book location},/{file}:{starting offset},/{file}:{ending offset}
            // "Book 001 of 900,/Chapter 1-6.xhtml:5,/Chapter 1-6.xhtml:10"  Book 001 is the book name, Chapter 1-6 is the filename

            StringBuilder locationStr = new StringBuilder();
            String loc = location.Location;
            // Splits at the last '/': the text before it is kept as the book location and the text
            // after it as the file. With no '/', the whole value is kept and the file part stays
            // empty.
            int pos = loc.lastIndexOf("/");
            String filePart = "";
            if (pos >= 0)
            {
                filePart = loc.substring(pos + 1);
                loc = loc.substring(0, pos);
            }
            // Produces {location},/{file}:{start},/{file}:{end}, repeating the same file for both
            // offsets.
            locationStr.append(loc).append(",/").append(filePart).append(":").append(location.StartingFragmentOffset).append(",/").append(filePart).append(":").append(location.EndingFragmentOffset);
            result.add(locationStr.toString());
        }
        return result;
    }

    /**
     * This overload passes the text on unchanged and uses -1, which means no limit on the number
     * of results.
     */
    public SearchResults GetSearchResults(int termCount, List<Integer> bookIds, String searchTerms)
    {
        if (!openDao())
            return null;

        return GetSearchResultsImpl(termCount, bookIds, searchTerms, -1);
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the marks are then
     * removed as non-ASCII. For example "café" becomes "cafe". Any other non-ASCII character is
     * dropped entirely.
     */
    public SearchResults GetSearchResults(int termCount, List<Integer> bookIds, String searchTerms, int limit)
    {
        if (!openDao())
            return null;

        // strip diacritics and any remaining non-ASCII characters from the search terms
        String asciiSearchTerms = Normalizer.normalize(searchTerms, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

        return GetSearchResultsImpl(termCount, bookIds, asciiSearchTerms, limit);
    }

    private SearchResults GetSearchResultsImpl(int termCount, List<Integer> bookIds, String searchTerms, int limit)
    {
        try
        {
            if (_dao == null)
                throw new Exception("_dao is null... not ready");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }

        synchronized (BookSearchService.class)
        {
            // populates terms, stemmedTerms
            terms = new ArrayList<>();
            stemmedTerms = new ArrayList<>();
            // terms and stemmedTerms are static and were just replaced. This call fills them, and
            // RankByTermAndProximity reads them afterwards, so this order must be kept.
            GetExpandedSearchCriteria(termCount, bookIds, searchTerms);
            List<String> allTerms = new ArrayList<>(terms);
            allTerms.addAll(stemmedTerms);
            // Nothing to look up, so no query is made.
            if (allTerms.isEmpty())
            {
                return null;
            }

            SearchData searchData = _dao.GetSearchData(termCount, bookIds, allTerms);
            SearchResults searchResults = new SearchResults();
            searchResults.OriginalSearchTerms = terms;
            searchResults.ExpandedSearchTerms = stemmedTerms;
            if (searchData != null)
                searchResults.Results = RankByTermAndProximity(searchData, limit);
            // Null is returned when there are no original terms, even if results were computed.
            if (searchResults.OriginalSearchTerms.isEmpty())
                return null;

            return searchResults;
        }
    }

    // terms: terms from the search text
    // stemmedTerms: combined stemmed words and numeric punctuation words (e.g. 1-800)
    static List<String> terms, stemmedTerms;

    /**
     * Builds at most limit results, highest rank first; -1 means all. Fragments that match nothing
     * still appear, with rank 0.
     */
    private List<SearchResult> RankByTermAndProximity(SearchData searchData, int limit)
    {
        // Rank Each Fragment by:
        // 1. One point for each search term it contains
        // 2. A larger boost for a single search term found as word type 1
        // 3. A boost for each occurrence of all terms directly following each other
        // 4. For a single search term, a fractional boost for each stemmed variant it contains

        List<SearchResult> mappedResults = new ArrayList<>();
        TreeMap<Integer, Integer> searchResults = new TreeMap<>();
        TreeMap<Integer, Float> searchResultsTFIDF = new TreeMap<>();
        TreeMap<Integer, Fragment> fragmentResults = new TreeMap<>();
        List<Integer> fragmentIds = new ArrayList<>();

        if (searchData.Fragments != null)
        {
            for (Fragment frag : searchData.Fragments)
            {
                // Initialize result list with 0's so they are never blank
                searchResults.put(frag.FragmentId, 0);
                searchResultsTFIDF.put(frag.FragmentId, 0.0f);
                fragmentResults.put(frag.FragmentId, frag);
                fragmentIds.add(frag.FragmentId);
            }
        }

        List<String> rankTerms = new ArrayList<>();

        // Single words first:
        rankTerms.addAll(terms);

        for (int fragmentId : fragmentIds)
        {
            for (String term : rankTerms)  // not doing stemmed terms here
            {
                if (searchData.SearchTerms == null)
                    continue;
                for (SearchTerm searchTerm : searchData.SearchTerms)
                {
                    if (searchTerm.Term.equals(term))
                    {
                        if (searchTerm.WordLocations == null)
                            continue;

                        boolean bExactTermFound = false;
                        for (WordLocation location : searchTerm.WordLocations)
                        {
                            // bExactTermFound limits this to one point per term per fragment,
                            // however often the term occurs there.
                            if (location.FragmentId == fragmentId && !bExactTermFound)
                            {
                                // We have a match for the current term in the current fragment
                                // boost the value in searchResults
                                int boost = 1;
                                int val = searchResults.get(fragmentId);
                                searchResults.remove(fragmentId);
                                searchResults.put(fragmentId, val + boost);
                                bExactTermFound = true;
                            }
                            // Boost further once if a single search term appears as word type 1 in this fragment
                            if ((terms.size() == 1 && location.FragmentId == fragmentId) && location.WordType == 1)
                            {
                                // For a single-term search this adds 1 + 2 = 3. The break applies
                                // it at most once per fragment.
                                int booster = 2;
                                int val = searchResults.get(fragmentId);
                                searchResults.remove(fragmentId);
                                searchResults.put(fragmentId, val + rankTerms.size() + booster);
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (terms.size() > 1)
        {
            // PROXIMITY ranking based on BookOrdinalPosition in book:
            // fragments where the terms directly follow each other get a higher ranking
            //
            // Maps keyed by BookOrdinalPosition, so words and fragments can be retrieved in book order
            TreeMap<Integer, String> foundWords = new TreeMap<>();
            // foundWords and foundFragments get the same keys. If two terms share a position, the
            // later term overwrites the earlier one in both maps.
            TreeMap<Integer, Integer> foundFragments = new TreeMap<>();
            List<String> rankSingleTerms = new ArrayList<>();

            // add each original single term to the rankSingleTerms list
            for (String originalTerm : terms)
            {
                // get position of that term in document
                if (searchData.SearchTerms == null)
                    continue;
                for (SearchTerm searchTerm : searchData.SearchTerms)
                {
                    if (searchTerm.Term.equals(originalTerm))
                    {
                        if (searchTerm.WordLocations == null)
                            continue;

                        for (WordLocation location : searchTerm.WordLocations)
                        {
                            foundWords.put(location.BookOrdinalPosition, searchTerm.Term);
                            foundFragments.put(location.BookOrdinalPosition, location.FragmentId);
                        }
                        rankSingleTerms.add(originalTerm);
                    }
                }
            }

            // Both lists come from TreeMaps with identical keys, so index i refers to the same
            // book position in each.
            List<Map.Entry<Integer, String>> list = new ArrayList<>(foundWords.entrySet());
            List<Map.Entry<Integer, Integer>> listFrag = new ArrayList<>(foundFragments.entrySet());

            // Now that all the single terms are in a list (the words/phrases may be multiple words)
            // check to see if each term in a word position is followed by the next term in a word position
            // boost proximity weight if so
            for (int i = 0; rankSingleTerms.containsAll(terms) && i < list.size(); i++)
            {
                // list is non-empty only if some term was found, so rankSingleTerms has at least
                // one entry here.
                String currTerm = list.get(i).getValue();
                int fragment = listFrag.get(i).getValue();

                // loop through target terms and compare positions
                // check to see if the NEXT word is also in the list, and if its position immediately follows the current word

                if (!currTerm.equals(rankSingleTerms.get(0))) // first word in phrase does not match 
                    continue;

                boolean bWordFound = true;
                int currValue = list.get(i).getKey();

                // Each following term must be the next entry in book order and exactly one
                // position further on. For example, with "red fox", "red" at 40 and "fox" at 41
                // gives the fragment one point.
                for (int a = 1; a < rankSingleTerms.size(); a++)
                {
                    if (i + a < list.size())
                    {
                        String nextTerm = list.get(i + a).getValue();
                        int nextPosition = list.get(i + a).getKey();
                        // the next found word has to be the next term of the phrase and directly follow the previous one

                        if ((nextTerm == null || nextTerm.equals(rankSingleTerms.get(a))) && nextPosition - currValue == 1)
                        {
                            // keeps verifying if more words
                            currValue = nextPosition;
                            continue;
                        }
                    }
                    // no match, or no more terms in list left to check
                    bWordFound = false;
                    break;
                }

                if (bWordFound)
                {
                    // increase searchResults proximity for this fragment
                    int booster = 1;
                    int val = searchResults.get(fragment);

                    // find the item and remove it, re-insert it back with new value
                    Set<Map.Entry<Integer, Integer>> vals = searchResults.entrySet();
                    Iterator<Map.Entry<Integer, Integer>> itr = vals.iterator();
                    while (itr.hasNext())
                    {
                        Map.Entry<Integer, Integer> e = itr.next();
                        int itemKey = e.getKey();
                        if (itemKey == fragment)
                            itr.remove();
                    }
                    searchResults.put(fragment, val + booster);

                    // skip the following found words that belong to the same fragment
                    int sum = i;
                    // Moves i past the following entries that belong to the same fragment, so one
                    // run gives a single boost. The i - 1 offsets the outer loop's i++ so the
                    // first entry of the next fragment is not skipped.
                    while (sum < list.size())
                    {
                        if (listFrag.get(sum) != null && listFrag.get(sum).getValue() != fragment)
                        {
                            i = i - 1;
                            break;
                        }
                        sum++;
                        i++;
                    }
                }
            }
        }

        if (terms.size() == 1)
        {
            float maxBoost = 0.99f;
            // With 3 variants each one is worth 0.33. With no variants the division gives
            // infinity, but it is never added because the loop below does not run.
            float incrementBooster = maxBoost / stemmedTerms.size();
            // Stemmed TERMS
            // variants of the base term boost a portion of the result score, 0.0 - 0.99
            // each variant found in a fragment adds an equal share of the maximum boost

            for (int fragmentId : fragmentIds)
            {
                for (String stemmedTerm : stemmedTerms)
                {
                    for (SearchTerm termWord : searchData.SearchTerms)
                    {
                        if (termWord.Term.equals(stemmedTerm))
                        {
                            for (WordLocation wordLoc : termWord.WordLocations)
                            {
                                if (wordLoc.FragmentId == fragmentId)
                                {
                                    float boostedPortion = searchResultsTFIDF.get(fragmentId) + incrementBooster;
                                    // find the item and remove it, replace with new value
                                    Set<Map.Entry<Integer, Float>> vals = searchResultsTFIDF.entrySet();

                                    Iterator<Map.Entry<Integer, Float>> itr = vals.iterator();
                                    while (itr.hasNext())
                                    {
                                        Map.Entry<Integer, Float> e = itr.next();
                                        int itemKey = e.getKey();
                                        if (itemKey == fragmentId)
                                            itr.remove();
                                    }
                                    searchResultsTFIDF.put(fragmentId, boostedPortion);
                                    // Each variant counts at most once per fragment.
                                    break;
                                }

                            }
                        }
                    }
                }
            }

            for (Map.Entry<Integer, Integer> entry : searchResults.entrySet())
            {
                // Only single-term ranks are scaled. For example, base 4 with two of three
                // variants found gives 4 * 10 + (int)(0.66 * 10) = 46. Multi-term ranks stay
                // unscaled.
                int boost = entry.getValue() * 10 + (int) (searchResultsTFIDF.get(entry.getKey()) * 10.0f);
                entry.setValue(boost);
            }
        }

        // count stops the output at limit when limit is not -1.
        int count = 0;
        for (Map.Entry<Integer, Integer> result : sortByValues(searchResults).entrySet())
        {
            // break when we've found our max result
            if (limit != -1 && count >= limit)
                break;

            SearchResult searchResult = new SearchResult();
            searchResult.FragmentId = result.getKey();
            searchResult.Rank = result.getValue();
            searchResult.Location = fragmentResults.get(result.getKey()).Location;
            searchResult.PageNumber = fragmentResults.get(result.getKey()).PageNumber;
            searchResult.PageLabel = searchResult.PageNumber;
            searchResult.TitlePrefix = "";
            searchResult.FragmentText = fragmentResults.get(result.getKey()).FragmentText;
            List<FragmentWordLocation> wordLocations = GetFragmentWordLocations(result.getKey(), searchData);
            searchResult.WordLocations = wordLocations;
            searchResult.ShortText = searchResult.FragmentText;
            mappedResults.add(searchResult);
            count++;
        }

        return mappedResults;
    }

    private List<FragmentWordLocation> GetFragmentWordLocations(int fragmentId, SearchData searchData)
    {
        List<FragmentWordLocation> temp = new ArrayList<>();

        // Collects offsets for every term returned, including stemmed and numeric variants, sorted
        // by starting offset.
        for (SearchTerm termWord : searchData.SearchTerms)
        {
            for (WordLocation wordLoc : termWord.WordLocations)
            {
                if (wordLoc.FragmentId == fragmentId)
                {
                    // copy out the location info
                    // StartingOffset and EndingOffset
                    FragmentWordLocation item = new FragmentWordLocation(wordLoc.StartingOffset, wordLoc.EndingOffset);
                    temp.add(item);
                }
            }
        }
        Collections.sort(temp, new FragmentWordLocationComparator());
        return temp;
    }

    public class FragmentWordLocationComparator implements Comparator<FragmentWordLocation>
    {
        @Override
        public int compare(FragmentWordLocation loc1, FragmentWordLocation loc2)
        {
            return loc1.startingOffset - loc2.startingOffset;
        }
    }

    private void GetExpandedSearchCriteria(int termCount, List<Integer> bookIds, String searchTerms)
    {
        // terms = search terms broken down in to a list
        // stemmedTerms = search terms stemmed and applied to list
        try
        {
            if (_dao == null)
                throw new Exception("_dao is null... skip");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }

        searchTerms = searchTerms.trim().toLowerCase();
        // terms are the original search terms broken into the original words/phrases
        String[] results = searchTerms.split(" ");
        // split(" ") cuts at each single space. Text with no spaces gives one term.
        if (results.length > 0)
            Collections.addAll(terms, results);

        // Only a one-word search is expanded with stemmed and numeric-punctuation variants.
        if (results.length == 1)
        {
            // stemmed terms would be a car would match cars, cary, caring, etc
            List<String> stemmedResults = _dao.GetStemmedTerms(termCount, bookIds, results[0]);
            if (stemmedResults == null)
                return;

            for (String stemmedWord : stemmedResults)
            {
                // Variants equal to the searched word are left out, so it is not counted twice.
                if (!stemmedWord.equals(results[0])) // no dupes
                    stemmedTerms.add(stemmedWord);
            }
            // also search the parts of a term split at the book's numeric punctuation, e.g. hyphenated words like 1-800-flowers

            List<String> numericTerms = _dao.GetNumericPunctuation(termCount, bookIds);

            if (numericTerms != null && !numericTerms.isEmpty())
            {
                // Only the first returned entry is used, as the set of punctuation characters.
                List<String> filteredList = containsNumberAndPunctuation(results[0], numericTerms.get(0));
                if (filteredList.size() > 0)
                    stemmedTerms.addAll(filteredList);
            }
        }
    }

    /**
     * For "kerberos-5" with "-" this returns "kerberos", "5" and "kerberos5". If the term contains
     * none of the characters, it returns an empty list.
     */
    private List<String> containsNumberAndPunctuation(String term, String puncChars)
    {
        // list of punctuation from the  book / all books
        // takes a term like kerberos-5 and replaces each punctuation character in the term with a space
        // then splits the string on the space, and then joins the terms again without the spaces, returning the result as part of stemmed list
        List<String> numTermsWithoutPunctuation = new ArrayList<>();
        if (puncChars != null && !puncChars.isEmpty())
        {
            String updTerm = term;
            boolean replacedStr = false;
            for (int i = 0; i < puncChars.length(); i++)
            {
                char c = puncChars.charAt(i);
                updTerm = updTerm.replace(c, ' ');

                if (term.contains(String.valueOf(puncChars.charAt(i))))
                    replacedStr = true;
            }
            if (!replacedStr)  // did we make at least one replacement? no, return
                return numTermsWithoutPunctuation;

            String[] words = updTerm.trim().split(" ");
            if (words.length > 0)
                Collections.addAll(numTermsWithoutPunctuation, words);
            // This is the term with the punctuation removed. It is added only if splitting did not
            // already produce it.
            updTerm = updTerm.replace(" ", "");
            if (!numTermsWithoutPunctuation.contains(updTerm))
                numTermsWithoutPunctuation.add(updTerm);
        }
        return numTermsWithoutPunctuation;
    }
}
