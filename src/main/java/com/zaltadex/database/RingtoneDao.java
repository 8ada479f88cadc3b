/*
 * Stores ringtones through ORMLite and links each one to an artist through a join table, so
 * ringtones can be looked up by id, by source and source id, by item id, by media URI or by
 * artist. Inserting creates the ringtone, finds or creates its artist through ArtistDao, then adds
 * the join row; deleting removes the join rows before the ringtone. Lookups by artist share one
 * cached prepared query and the ordering flag it was built with. Most methods log a SQLException
 * and return null, false, -1 or an empty list instead of throwing it.
 */
package com.zaltadex.database;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.ArtistRingtone;
import com.zaltadex.database.dto.Ringtone;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The database helper comes from the superclass as mDbHelper, and the DAOs below are taken from
 * it.
 */
public class RingtoneDao extends AbstractMediatedDAO {

	private static final String tag = "RingtoneDao";
	private Dao<Ringtone, Integer> mRingtoneDao;
	private Dao<ArtistRingtone, Integer> mArtistRingtoneDao;
	private ArtistDao mArtistDao;
	
	/**
	 * Prepared once and reused across artist lookups; only its single artist argument changes
	 * between calls.
	 */
	PreparedQuery<Ringtone> ringtonesForArtistQuery = null;
	// ordering the cached query was built with
	private boolean ringtonesForArtistQueryOrdered;
	
	public RingtoneDao(LwmMediaOrmLiteDbHelper dbHelper) {
		super(dbHelper);
		// A SQLException here is only logged, so construction always completes even when the DAOs
		// could not be fetched.
		try {
			mRingtoneDao = mDbHelper.getRingtoneDao();
			mArtistRingtoneDao = mDbHelper.getArtistRingtoneDao();
			mArtistDao = new ArtistDao(mDbHelper);
		} catch (SQLException e) {
			Log.e(tag, e.getMessage(), e);
		}
	}
	
	/**
	 * Returns the id held by the ringtone after create, so the id assigned by the database on
	 * success. The artist is matched or created from the ringtone's primary artist name, id and
	 * source before the join row is written.
	 */
	public long insertRingtone(Ringtone ringtone) {
		try{
			// create the ringtone
			mRingtoneDao.create(ringtone);
			// check if the artist exists
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("name", ringtone.getPrimaryArtistName());
			Artist artist = mArtistDao.getArtistOrCreate(ringtone.getPrimaryArtistName(), ringtone.getPrimaryArtistId(), ringtone.getSource());
			ArtistRingtone artrt = new ArtistRingtone(artist, ringtone);
			mArtistRingtoneDao.create(artrt);
		}catch(SQLException e){
			Log.e(tag, e.getMessage(), e);
		}
		return ringtone.getId();
	}
	

	/**
	 * The join rows are deleted before the ringtone row (a stored ringtone has two: insertRingtone's and
	 * MusicDatabaseMediator.storeRingtone's). With no join row, the ringtone itself is left in place and
	 * false is returned.
	 */
	public boolean deleteRingtone(long ringtoneId) {
		boolean retVal = false;
		try {
			// Matches join rows on the ringtone's id; the ringtone row itself is only touched when
			// at least one join row exists.
			List<ArtistRingtone> ringtoneList = mArtistRingtoneDao.queryForEq("ringtone_id", ringtoneId);
			if(!ringtoneList.isEmpty()){
				mArtistRingtoneDao.delete(ringtoneList);
				// True only when the delete removed at least one ringtone row.
				retVal = (mRingtoneDao.deleteById(safeLongToInt(ringtoneId)) > 0);
			}
		} catch (SQLException e) {
			Log.e(tag, e.getMessage(), e);
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Only the first ringtone matching both source and source_id is deleted, through
	 * deleteRingtone, so its join rows go too.
	 */
	public boolean deleteRingtoneBySourceAndId(String source, Long sourceId) {
		boolean retVal = false;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("source", source);
		params.put("source_id", sourceId);
		try {
			List<Ringtone> ringtoneList = mRingtoneDao.queryForFieldValuesArgs(params);
			if(!ringtoneList.isEmpty()) {
				Ringtone rt = ringtoneList.get(0);
				retVal = deleteRingtone(rt.getId());
			}
		} catch(SQLException e) {
			Log.e(tag, e.getMessage(), e);
			retVal = false;
		}
		return retVal;
	}

	public Ringtone getRingtone(long ringtoneId) throws android.database.SQLException {
		Ringtone ringtone = null;
		try {
			// Returns null both when no row has this id and when the query fails.
			ringtone = mRingtoneDao.queryForId(safeLongToInt(ringtoneId));
		} catch (SQLException e) {
			Log.e(tag, e.getMessage(), e);
		}
		return ringtone;
	}

	public List<Ringtone> getRingtonesForArtist(Artist artist, boolean orderByTitle){
		List<Ringtone> ringtoneList = null;
		try {
			ringtoneList = lookupRingtonesForArtist(artist, orderByTitle);
		} catch (SQLException e) {
			Log.e(tag, e.getMessage(), e);
			// On failure the caller gets an empty list, never null.
			ringtoneList = new ArrayList<Ringtone>();
		}
		return ringtoneList;
	}
	
	public List<Ringtone> fetchList() {
		List<Ringtone> rtList = null;
		try {
			rtList = mRingtoneDao.queryForAll();
		} catch (SQLException e) {
			Log.e(tag, e.getMessage(), e);
			rtList = new ArrayList<Ringtone>();
		}
		return rtList;
	}

	/**
	 * This method returns the most recently added ringtones
	 */
	public List<Ringtone> fetchMostRecent(int maxRingtones) {
		List<Ringtone> rtList = null;
		try {
			QueryBuilder<Ringtone, Integer> queryBuilder = mRingtoneDao.queryBuilder();
			// Sorts by _id descending and caps the row count, so maxRingtones 5 yields the five
			// highest ids, highest first.
			queryBuilder.orderBy("_id", false).limit(Long.valueOf(maxRingtones));
			PreparedQuery<Ringtone> preparedQuery = queryBuilder.prepare();
			rtList = mRingtoneDao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(tag, e.getMessage(), e);
			rtList = new ArrayList<Ringtone>();
		}
		return rtList;
	}
	
	@Deprecated
	public List<Ringtone> fetchListForArtist(Artist artist) {
		return fetchListForArtist(artist, null);
	}
	
	@Deprecated
	public List<Ringtone> fetchListForArtist(Artist artist, String orderByTitle) {
		boolean ordering = false;
		// The string is compared case-insensitively, so "True" or "TRUE" gives title order; null
		// or any other text gives unordered results.
		if(orderByTitle != null && "true".equals(orderByTitle.toLowerCase())) {
			ordering = true;
		}
		return fetchListForArtist(artist, ordering);
	}
	
	public List<Ringtone> fetchListForArtist(Artist artist, boolean orderByTitle) {
		List<Ringtone> rtList = null;
		try {
			rtList = lookupRingtonesForArtist(artist, orderByTitle);
		} catch (SQLException e) {
			// Unlike getRingtonesForArtist, this logs only the message, without the stack trace.
			Log.e("RingtoneDao", e.getMessage());
			rtList = new ArrayList<Ringtone>();
		}
		return rtList;
	}
	
	public long fetchRingtoneCount() {
		// -1 marks a failed count, since a successful count is never negative.
		long retVal = -1;
		try {
			retVal = mRingtoneDao.countOf();
		} catch (SQLException e) {
			Log.e("RingtoneDao", e.getMessage());
		}
		return retVal;
	}
	
	public List<Long> fetchSideLoadedRingtoneIdList(){
		List<Long> retVal = new ArrayList<Long>();
		try {
			// Only rows whose source is exactly "ANDROID" are returned, as their ids.
			List<Ringtone> rtList = mRingtoneDao.queryForEq("source", "ANDROID");
			for(Ringtone r : rtList) {
				retVal.add(Long.valueOf(r.getId()));
			}
		} catch (SQLException e) {
			Log.e(tag, e.getMessage(), e);
		}
		return retVal;
	}

	public Ringtone fetchRingtone(long ringtoneId) throws android.database.SQLException {
		Ringtone ringtone = null;
		try {
			ringtone = mRingtoneDao.queryForId(safeLongToInt(ringtoneId));
		} catch (SQLException e) {
			Log.e(tag, e.getMessage(), e);
		}
		return ringtone;
	}
	
	public Ringtone fetchRingtoneByItemID(String itemId) throws android.database.SQLException {
		Ringtone retVal = null;
		try{
			// With several matching rows, only the first one returned is used; no match gives
			// null.
			List<Ringtone> rtList = mRingtoneDao.queryForEq("item_id", itemId);
			if(!rtList.isEmpty()){
				retVal = rtList.get(0);
			}
		} catch (SQLException e){
			Log.e(tag, e.getMessage(), e);
		}
		return retVal;
	}
	
	public Ringtone fetchRingtoneByMediaURI(String uri) throws android.database.SQLException {
		Ringtone retVal = null;
		try{
			// The URI is compared as a string, so it must match the stored text exactly.
			List<Ringtone> rtList = mRingtoneDao.queryForEq("android_media_uri", uri);
			if(!rtList.isEmpty()){
				retVal = rtList.get(0);
			}
		} catch (SQLException e){
			Log.e(tag, e.getMessage(), e);
		}
		return retVal;
	}
	
	public Ringtone fetchRingtoneBySourceAndID(String source, String sourceId) throws android.database.SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("source", source);
		params.put("source_id", sourceId);
		Ringtone tone = null;
		try {
			// Both source and source_id must match; only the first match is returned.
			List<Ringtone> toneList = mRingtoneDao.queryForFieldValuesArgs(params);
			if(!toneList.isEmpty()){
				tone = toneList.get(0);
			}
		} catch (SQLException e) {
			Log.e(tag, e.getMessage(), e);
		}
		return tone;
	}
	
	public boolean updateRingtone(Ringtone rt) {
		boolean retVal = false;
		try {
			retVal = (mRingtoneDao.update(rt) > 0);
		} catch (SQLException e) {
			Log.e(tag, e.getMessage(), e);
		}
		return retVal;
	}
	
	public boolean updateRingtoneBySourceAndId(Ringtone updatedRt) {
		boolean retVal = false;
		try {
			// This lookup catches its own SQLException, so null here means either no match or a
			// failed query.
			Ringtone rt = fetchRingtoneBySourceAndID(updatedRt.getSource(), updatedRt.getSourceId());
			if(rt == null){
				return retVal;
			}
			// Fields are copied onto the stored row so that its database id is kept and the update
			// below targets that row.
			rt.setAndroidMediaURI(updatedRt.getAndroidMediaURI());
			rt.setDuration(updatedRt.getDuration());
			rt.setFileLocation(updatedRt.getFileLocation());
			rt.setImageURL(updatedRt.getImageURL());
			rt.setItemId(updatedRt.getItemId());
			rt.setPrimaryArtistId(updatedRt.getPrimaryArtistId());
			rt.setPrimaryArtistName(updatedRt.getPrimaryArtistName());
			rt.setSource(updatedRt.getSource());
			rt.setSourceId(updatedRt.getSourceId());
			rt.setTitle(updatedRt.getTitle());
			retVal = (mRingtoneDao.update(rt) > 0);
		} catch (SQLException e) {
			Log.e(tag, e.getMessage(), e);
		}
		return retVal;
	}
	
	/**
	 * Columns are read by position, in this order: id, source, source id, title, artist id, artist
	 * name, duration, file location, item id, image URL, media URI. The cursor must already be on
	 * a row and must supply the columns in exactly this order.
	 */
	public static Ringtone makeRingtone(Cursor cur){
		for(int i = 0; i < cur.getColumnCount(); i++){
			// Writes every column name and value to the debug log before any of them are read.
			Log.d(tag, String.format("%s: '%s'", cur.getColumnName(i),cur.getString(i)));
		}
		Ringtone t = new Ringtone();
		int index = 0;
		t.setId(cur.getLong(index++));
		t.setSource(cur.getString(index++));
		t.setSourceId(cur.getString(index++));
		t.setTitle(cur.getString(index++));
		String artistID = cur.getString(index++);
		// An empty artist id is stored as null rather than as an empty string.
		if("".equals(artistID)){
			artistID = null;
		}
		t.setPrimaryArtistId(artistID);
		t.setPrimaryArtistName(cur.getString(index++));
		t.setDuration(cur.getLong(index++));
		t.setFileLocation(cur.getString(index++));
		t.setItemId(cur.getString(index++));
		t.setImageURL(cur.getString(index++));
		String mediaURI = cur.getString(index++);
		// A null URI column stays null instead of being passed to Uri.parse.
		t.setAndroidMediaURI(mediaURI != null ? Uri.parse(mediaURI) : null);
		return t;
	}


	private List<Ringtone> lookupRingtonesForArtist(Artist artist, boolean orderByTitle) throws SQLException {
		// ORMLite queries are precompiled, which has significant performance improvements. This
		// method uses a precompiled query if one is available, or creates one and saves it to
		// use later.
		if (ringtonesForArtistQuery == null || ringtonesForArtistQueryOrdered != orderByTitle) {
			ringtonesForArtistQuery = makeRingtonesForArtistQuery(orderByTitle);
			ringtonesForArtistQueryOrdered = orderByTitle;
		}
		// Index 0 is the artist SelectArg created in makeRingtonesForArtistQuery. It must be set
		// on every call because the query object is shared.
		ringtonesForArtistQuery.setArgumentHolderValue(0, artist);
		List<Ringtone> ringtones = mRingtoneDao.query(ringtonesForArtistQuery);
		return ringtones;
	}
	
	/**
	 * Creates a new query for fetching ringtones by artist, optionally ordered by title. The query
	 * can be compiled once and then reused to improve query execution performance.
	 * <p/>
	 * Returns a prepared query with a single argument that takes the artist field value to compare.
	 */
	private PreparedQuery<Ringtone> makeRingtonesForArtistQuery(boolean orderByTitle) throws SQLException {

		QueryBuilder<ArtistRingtone, Integer> ringtoneArtistQb = mArtistRingtoneDao.queryBuilder();
		// The subquery yields the ringtone_id of every join row whose artist_id equals the
		// argument. The outer query then keeps the ringtones whose _id is in that set.
		ringtoneArtistQb.selectColumns("ringtone_id");
		SelectArg artistSelectArg = new SelectArg();
		ringtoneArtistQb.where().eq("artist_id", artistSelectArg);
		
		QueryBuilder<Ringtone, Integer> ringtoneQb = mRingtoneDao.queryBuilder();
		if(orderByTitle) {
			// Ascending by title.
			ringtoneQb.orderBy("title", true).where().in("_id", ringtoneArtistQb);
		} else {
			ringtoneQb.where().in("_id", ringtoneArtistQb);
		}
		
		return ringtoneQb.prepare();
	}
}
