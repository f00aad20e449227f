/*
 * Routes each uri by its KIND segment to a table or view. A trailing id narrows the rows through
 * where and args, and a fifth segment selects the genre or playlist member views.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: audio rows,
 * artists and albums derived from them, genres and playlists with their members, in an in-memory
 * SQLite database. Uris: content://media/VOLUME/audio/KIND[/ID[/members]], KIND being media,
 * artists, albums, genres or playlists; every volume shares the same tables.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
	mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
	    @Override
	    public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
			+ " title TEXT, artist TEXT, album TEXT, mime_type TEXT,"
			+ " is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0)");
		// A device gives all songs of one artist (album) the same artist_id (album_id).
		db.execSQL("CREATE VIEW audio AS SELECT *, lower(artist) AS artist_key,"
			+ " lower(album) AS album_key,"
			+ " (SELECT MIN(_id) FROM media a WHERE a.artist = media.artist) AS artist_id,"
			+ " (SELECT MIN(_id) FROM media a WHERE a.album = media.album) AS album_id"
			+ " FROM media");
		db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
			+ " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
		db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album_key,"
			+ " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
		for (String kind : new String[] { "genres", "playlists" }) {
		    db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		    db.execSQL("CREATE TABLE " + kind + "_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			    + " audio_id INTEGER, " + owner(kind) + " INTEGER)");
		    db.execSQL("CREATE VIEW " + kind + "_members AS SELECT audio.*, audio_id, " + owner(kind)
			    + " FROM " + kind + "_map JOIN audio ON audio._id = audio_id");
		}
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    }
	}.getWritableDatabase();
	return true;
    }

    private static String owner(String kind) {
	return kind.equals("genres") ? "genre_id" : "playlist_id";
    }

    /** The selection narrowed to rows whose column holds the uri's id, its fourth segment. */
    private static String where(List<String> path, String column, String selection) {
	if (path.size() < 4) {
	    return selection;
	}
	String condition = column + " = ?";
	return TextUtils.isEmpty(selection) ? condition : "(" + selection + ") AND " + condition;
    }

    private static String[] args(List<String> path, String[] args) {
	if (path.size() < 4) {
	    return args;
	}
	String[] all = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
	all[all.length - 1] = path.get(3);
	return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
	    String sortOrder) {
	List<String> path = uri.getPathSegments();
	String kind = path.get(2);
	boolean members = path.size() == 5;
	String table = members ? kind + "_members" : kind.equals("media") ? "audio" : kind;
	return mDb.query(table, projection, where(path, members ? owner(kind) : "_id", selection),
		args(path, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
	List<String> path = uri.getPathSegments();
	String kind = path.get(2);
	String table = kind;
	if (path.size() == 5) {
	    table = kind + "_map";
	    values = new ContentValues(values);
	    values.put(owner(kind), Long.parseLong(path.get(3)));
	}
	return ContentUris.withAppendedId(uri, mDb.insertOrThrow(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	List<String> path = uri.getPathSegments();
	return mDb.update(path.get(2), values, where(path, "_id", selection), args(path, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
	// Deleting always throws here, whereas the real media store deletes the matching rows.
	throw new UnsupportedOperationException("the app deletes nothing from the media store");
    }

    @Override
    public String getType(Uri uri) {
	// The MIME type is null for every uri, unlike the real store, which returns a type for its
	// audio uris.
	return null;
    }
}
