/*
 * Reads a book's read-only SQLite search index, kept as one file per subject and book file
 * version, through a native library loaded when the class is first used. A caller runs open()
 * first, then the query methods share the `_searchIndexDatabase` handle, and close() ends the
 * connection. Queries join the Words, WordLocations and Fragments tables. Autocomplete matches
 * word prefixes. GetSearchData collects the distinct fragments that hold any searched word, plus
 * every location of those words grouped by word text. Other methods look up fragment ids, the
 * offsets of matched words inside one fragment, words that share a stem, and the stored
 * punctuation string. Search words pass through CleanedTerm before they are placed in SQL.
 */
package com.lorvilin.books.app.android.data.search;

import android.content.Context;
import android.database.Cursor;

import com.lorvilin.books.app.android.data.search.model.Fragment;
import com.lorvilin.books.app.android.data.search.model.MatchedTermLocation;
import com.lorvilin.books.app.android.data.search.model.SearchData;
import com.lorvilin.books.app.android.data.search.model.SearchTerm;
import com.lorvilin.books.app.android.data.search.model.WordLocation;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * One instance serves one book file version; the constructor's four values only pick the file path
 * and the key, and no connection exists until open() succeeds.
 */
public class SQLiteBookSearchDataAccess {

	Context mContext;
	int mBookFileVersionId;
	String mIndexKey;
	String mSubjectId;
	
	static {
		// Runs once when the class is initialised, so the native library is in place before any
		// instance opens a database.
		System.loadLibrary("cerod");
	}
	
	/**
	 * Set by open(); close() closes it but keeps the reference, so isOpen() rather than a null
	 * check tells whether it can still be queried.
	 */
	SQLiteDatabase _searchIndexDatabase;
	
	public SQLiteBookSearchDataAccess(Context context, int bookFileVersionId, String indexKey, String subjectId) {
		mContext = context;
		mBookFileVersionId = bookFileVersionId;
		mIndexKey = indexKey;
		mSubjectId = subjectId;
	}

	
	/**
	 * Opens the connection to the database
	 */
	public boolean open() {
		// Returns at once if a connection is already open, so calling open() again never creates a
		// second handle.
		if (_searchIndexDatabase != null && _searchIndexDatabase.isOpen())
			return true;
		
		File searchDbFile = this.getSearchDBFile();
				
		if(searchDbFile != null && searchDbFile.exists())
		{		
			// CEROD URI: ":cerod:<key>:<path>"
			StringBuilder URI = new StringBuilder();
			// For example, key K and file /data/files/7/42.sql give the string
			// :cerod:K:/data/files/7/42.sql.
			URI.append(":cerod:");
			URI.append(mIndexKey);
			URI.append(":");
			URI.append(searchDbFile.getAbsolutePath());

			try{
				// This is exception prone
				_searchIndexDatabase = SQLiteDatabase.openDatabase(URI.toString(), null, SQLiteDatabase.OPEN_READONLY);
					
				// The database is opened read-only, so no method here can change the index; any
				// exception is printed and control falls through to return false.
				return _searchIndexDatabase.isOpen();
			} catch (Exception ex) {
				ex.printStackTrace(); 
			}
		}
		else
		{
			// A missing file only logs and returns false, and the handle is left as it was.
			TexidiumLogger.getInstance().error("SearchDB not found. Re-downloading");
		}
		return false;
	}
	
	
	/**
	 * Builds filesDir/<subjectId>/<bookFileVersionId>.sql, so subject "7" and version 42 give
	 * files/7/42.sql; the file may not exist yet, and open() and hasSearchDB() both check this
	 * same path.
	 */
	public File getSearchDBFile()
	{
		File path = mContext.getFilesDir();

		String folderName = this.mSubjectId;
		
		return new File(path, folderName + File.separator + this.mBookFileVersionId + ".sql");
	}
	
	public boolean hasSearchDB() 
	{
		// Any exception while building the path, such as from a null context, is printed and
		// reported as false.
		try {
			File searchDbFile = this.getSearchDBFile();
			
			return searchDbFile.exists();
		} catch (Exception ex) { ex.printStackTrace(); }
		
		return false;
	}
	
	/**
	 * Closes the connection to the database
	 */
	public void close() {
		// Does nothing if no handle was ever set or it is already closed.
		if (_searchIndexDatabase != null && _searchIndexDatabase.isOpen())
			_searchIndexDatabase.close();
	}
	
		
	public boolean isOpen() {
		return _searchIndexDatabase != null && _searchIndexDatabase.isOpen();
	}
		
	/**
	 * Lower-cases the term, doubles its quotes and appends %, so "Ap" matches every word starting
	 * with "ap", sorted by text. Words.WordId is returned as _id, the column Android cursor
	 * adapters need. Returns null if no handle was ever set; the caller owns the cursor and must
	 * close it.
	 */
	public Cursor GetAutoCompleteResults(int indexVersion, int[] numericPunctuationCharIds, String term) {
		
		if (_searchIndexDatabase == null)
			return null;
		
		String query = "select WordId as _id, WordText as Term, bookOccurrenceCount as OccurrenceCount from Words " +
				"where WordText like ? " +
				"order by wordText asc;";
		return _searchIndexDatabase.rawQuery(query, new String[] { CleanedTerm(term) + "%" });
			
	}
	
	public Cursor getFragments(int fragmentId) {
		// Returns every column of the fragment with this id; the caller closes the cursor.
		String query = "SELECT * FROM `Fragments` WHERE `FragmentId` = "+fragmentId+";";
		return _searchIndexDatabase.rawQuery(query, null);
	}
	
	public Cursor getFragmentIdByLocation(String loc1, String loc2) {
		// Matches any Location containing "[loc1]!loc2", so loc1 "ch3" and loc2 "p5" match a
		// Location with "[ch3]!p5" anywhere inside it; the caller closes the cursor.
		String loc = "["+loc1+"]!"+loc2;
		String query = "SELECT `FragmentId` FROM `Fragments` WHERE `Location` LIKE ?;";
		return _searchIndexDatabase.rawQuery(query, new String[] { "%" + loc + "%" });
	}
	
	public Cursor getFragmentId(String loc1, String loc2) {
		// Unlike getFragmentIdByLocation, loc2 is searched for in FragmentText, not Location. Only
		// one id is returned, and with no ORDER BY, which matching fragment comes back is not
		// defined.
		String loc = "["+loc1+"]!";
		String query = "SELECT `FragmentId` FROM `Fragments` WHERE `Location` LIKE ? AND `FragmentText` LIKE ? LIMIT 1;";
		return _searchIndexDatabase.rawQuery(query, new String[] { "%" + loc + "%", "%" + loc2 + "%" });
	}
	
	/**
	 * Returns null when there is no handle or no terms; otherwise it returns a list that is empty
	 * when nothing matches in that fragment.
	 */
	public List<MatchedTermLocation> GetMatchedTermLocations( List<String> terms, int fragmentId) {

		if (_searchIndexDatabase == null)
			return null;

		if (terms == null || terms.size() == 0)
			return null;
		
		//Build list of terms - add quotes
		String unquotedTerms = "'" + CleanedTerm( terms.get(0) ) + "'";
		for (int i = 1; i < terms.size(); i++)
			unquotedTerms += ",'" + CleanedTerm( terms.get(i) ) + "'";
			
		String query =
				"select c.Location as Location,b.FragmentStartingOffset as StartingFragmentOffset, b.FragmentEndingOffset as EndingFragmentOffset " +
				"from " +
					" words a, WordLocations b, " +
					" Fragments c "+
				"where b.fragmentId="+fragmentId+" and wordtext in ("+unquotedTerms+") " +
					"and a.WordId = b.WordId and b.FragmentId = c.FragmentId " +
				"order by BookOrdinalPosition;";		
		// Rows come ordered by BookOrdinalPosition, so the list follows reading order; this method
		// closes the cursor itself.
		Cursor c = _searchIndexDatabase.rawQuery(query, null);		
		List<MatchedTermLocation> mtls = new ArrayList<MatchedTermLocation>();
		
		if (c.moveToFirst())
		{
			while (!c.isAfterLast()) {
				MatchedTermLocation mtl = new MatchedTermLocation();
				mtl.Location = c.getString(c.getColumnIndex("Location"));
				mtl.StartingFragmentOffset = c.getInt(c.getColumnIndex("StartingFragmentOffset"));
				mtl.EndingFragmentOffset = c.getInt(c.getColumnIndex("EndingFragmentOffset"));				
				mtls.add(mtl);
				
				c.moveToNext();
			}
			
		}		
		c.close();

				
		return mtls;

	}

	/**
	 * Runs two queries: first the distinct fragments that contain any of termsToSearch, then every
	 * occurrence of those words. Both terms and termsToSearch must hold at least one entry, since
	 * their first entries are read without a check. Returns null when there is no handle or no
	 * fragment matches.
	 */
	public SearchData GetSearchData( int indexVersion, List<Integer> terms, List<String> termsToSearch) {

		Cursor searchCursor = null;
			
		if (_searchIndexDatabase == null)
			return null;
			
		//Build list of terms
		String unquotedTerms = terms.get(0).toString();
		for (int i = 1; i < terms.size(); i++)
			unquotedTerms += "," + String.valueOf(terms.get(i));
		
		//Build list of terms - add quotes
		String quotedTerms = "'" + CleanedTerm( termsToSearch.get(0) ) + "'";
		for (int i = 1; i < termsToSearch.size(); i++)
			quotedTerms += ",'" + CleanedTerm( termsToSearch.get(i) ) + "'";
		
			
		
		//Unique fragments
		String query =
				"select distinct(b.FragmentId), c.Location, c.FragmentText, c.PageNumber " +
				"from " +
					" words a, WordLocations b, " +
					" Fragments c "+
				"where wordtext in ("+quotedTerms+") " +
					"and a.WordId = b.WordId and b.FragmentId = c.FragmentId;";
		
		// A failing query is printed and the list keeps the rows read so far; if it ends up empty
		// the method returns null, so the second query only runs when fragments were found.
		List<Fragment> fragments = new ArrayList<Fragment>();
		
		try{						
			searchCursor = _searchIndexDatabase.rawQuery(query, null);
			
			while (searchCursor.moveToNext()) {
				Fragment fragment = new Fragment();
				fragment.PageNumber = searchCursor.getString(searchCursor.getColumnIndex("PageNumber"));
				fragment.Location = searchCursor.getString(searchCursor.getColumnIndex("Location"));
				fragment.FragmentText  = searchCursor.getString(searchCursor.getColumnIndex("FragmentText"));
				fragment.FragmentId = searchCursor.getInt(searchCursor.getColumnIndex("FragmentId"));					
				fragments.add(fragment);
				
				
			}
		}
		catch (Exception e) { e.printStackTrace(); }
		finally {
		     // Cursor is closed here
		     if (searchCursor != null && !searchCursor.isClosed()) 
		    	 searchCursor.close();
		     
		     //Release!
		     searchCursor = null;
		}
		
		if (fragments.isEmpty())
			return null;
			
		
		SearchData sd = new SearchData();
		sd.Fragments = fragments;
		
		// Uses the same word filter but returns one row per occurrence, ordered by
		// BookOrdinalPosition.
		query =
				"select c.PageNumber, a.WordText, b.BookOrdinalPosition as BookOrdinalPosition, b.FragmentId as FragmentId, b.FragmentStartingOffset as StartingOffset, b.FragmentEndingOffset as EndingOffset,b.WordType " +
				"from " +
					" words a, WordLocations b, " +
					" Fragments c "+
				"where wordtext in ("+quotedTerms+") " +
					"and a.WordId = b.WordId and b.FragmentId = c.FragmentId " +
				"order by BookOrdinalPosition;";		
		
		
		try{
			
			searchCursor = _searchIndexDatabase.rawQuery(query, null);		
		
			
			// Keyed by WordText, so every row for the same word lands in one SearchTerm; because
			// rows arrive in book order, each WordLocations list is in book order too.
			Map<String,SearchTerm> termsTmp = new HashMap<String,SearchTerm>(); 
			
			// Group word locations by term
			if (searchCursor != null && searchCursor.getCount() > 0 && searchCursor.moveToFirst())
			{
				while (!searchCursor.isAfterLast()  ) {
				
					// Each row is read into the DTO and then copied into a WordLocation; WordText
					// is kept only as the grouping key.
					WordLocationDTO wl = new WordLocationDTO();
					wl.BookOrdinalPosition = searchCursor.getInt(searchCursor.getColumnIndex("BookOrdinalPosition"));
					wl.StartingOffset = searchCursor.getInt(searchCursor.getColumnIndex("StartingOffset"));
					wl.EndingOffset = searchCursor.getInt(searchCursor.getColumnIndex("EndingOffset"));
					wl.FragmentId = searchCursor.getInt(searchCursor.getColumnIndex("FragmentId"));
					wl.WordText = searchCursor.getString(searchCursor.getColumnIndex("WordText"));
					wl.WordType = searchCursor.getInt(searchCursor.getColumnIndex("WordType"));
					
					
					WordLocation newWordLocation = new WordLocation();
					newWordLocation.BookOrdinalPosition = wl.BookOrdinalPosition;
					newWordLocation.EndingOffset = wl.EndingOffset;
					newWordLocation.FragmentId = wl.FragmentId;
					newWordLocation.StartingOffset = wl.StartingOffset;
					newWordLocation.WordType = wl.WordType;
										
					if (!termsTmp.containsKey(wl.WordText))
					{
						SearchTerm st = new SearchTerm();
						st.Term = wl.WordText;
						
						st.WordLocations = new ArrayList<WordLocation>();
						st.WordLocations.add(newWordLocation);
					
						termsTmp.put(wl.WordText, st);						
					}
					else
					{
						termsTmp.get(wl.WordText).WordLocations.add(newWordLocation);
					}
				
					searchCursor.moveToNext();
				}
			}
			
			// HashMap values have no defined order, so SearchTerms follows neither term text nor
			// first occurrence; if this query throws, SearchTerms is never set here.
			sd.SearchTerms = new ArrayList<SearchTerm>(termsTmp.values());
		}
		catch (Exception e) {e.printStackTrace();}
		finally {
		     if (searchCursor != null && !searchCursor.isClosed()) 
		    	 searchCursor.close();
		     
		     //Release!!!
		     searchCursor = null;
		}
		
		

		return sd;
	}
	
	/**
	 * Reads numericPunctuationCharacters from the indexes row whose indexVersion matches. Returns
	 * null when there is no handle or termIds is empty; otherwise it returns a list of at most one
	 * string, empty when no row has that version.
	 */
	public List<String> GetNumericPunctuation(int indexVersion, List<Integer> termIds) {
		
		if (_searchIndexDatabase == null)
			return null;
		
		if (termIds == null || termIds.size() == 0)
			return null;
		
		//Build list of terms
		String terms = termIds.get(0).toString();
		for (int i = 1; i < termIds.size(); i++)
			terms += "," + String.valueOf(termIds.get(i));
		
		String query = "select numericPunctuationCharacters as value from indexes where indexVersion = "+indexVersion+";";	
		
		Cursor c = _searchIndexDatabase.rawQuery(query, null);
		List<String> strings = new ArrayList<String>();
		
		// Only the first row is used
		if (c.moveToFirst())
		{
			strings.add(c.getString(c.getColumnIndex("value")));
		}		
		c.close();
		
		return strings;	
	}

	/**
	 * The subquery finds the stem id of the cleaned term in the index of the given version; the
	 * outer query then returns every word with that stem id, sorted. The outer query has no index
	 * filter, so matching words from any index row are included. Returns null when there is no
	 * handle or termIds is empty; an unknown word, or one with a null stem, gives an empty list.
	 */
	public List<String> GetStemmedTerms(int indexVersion, List<Integer> termIds, String term) {
	
		if (_searchIndexDatabase == null)
			return null;
		
		if (termIds == null || termIds.size() == 0)
			return null;
		
		//Build list of terms
		String terms = termIds.get(0).toString();
		for (int i = 1; i < termIds.size(); i++)
			terms += "," + String.valueOf(termIds.get(i));
		
		String query = "select wordtext as value from words where wordstemid in " +
					"(select WordStemId  from words a, indexes b where b.indexversion="+indexVersion+" and a.IndexId = b.IndexId and wordtext='"+CleanedTerm(term)+"' and wordStemId is not null) " + 
					" order by wordText asc;";
		Cursor c = _searchIndexDatabase.rawQuery(query, null);
		List<String> strings = new ArrayList<String>();
		
		if (c.moveToFirst())
		{
			while (!c.isAfterLast()) {
				strings.add(c.getString(c.getColumnIndex("value")));
				c.moveToNext();
			}
		}		
		c.close();
		
		return strings;			
	}
	
	/**
	 * Doubles each single quote so the term fits inside an SQL string literal, then lower-cases it
	 * using the default locale; "O'Neil" becomes "o''neil". A null argument throws
	 * NullPointerException.
	 */
	private String CleanedTerm(String str) {
		return str.replace("'", "''").toLowerCase();
	}
	
	/**
	 * Used as a temp storage class for Word Locations
	 */
	private class WordLocationDTO {
		
		/**
		 * Holds one WordLocations row plus its word text while GetSearchData groups rows by word.
		 */
		public int WordType;
		public int StartingOffset;
		public int EndingOffset;
		public int BookOrdinalPosition;
		public int FragmentId;
		public String WordText;
		
	}
		
}
