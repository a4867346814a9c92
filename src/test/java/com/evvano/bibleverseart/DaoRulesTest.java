/*
 * Checks the DAO rules against a real database. Helpers insert categories, verses and verses of
 * the day in chosen languages, and each test compares one column of a query's cursor. The download
 * tests run the app's AsyncTasks against the ApiServer and wait until the shared listener sets
 * downloaded. A separate test feeds broken replies straight into onPostExecute to check that
 * nothing is half-written. Rows in language 1 serve as a second language that searches and
 * downloads for language 2 must leave alone.
 */
package com.evvano.bibleverseart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.evvano.bibleverseart.conn.VerseDataAsync;
import com.evvano.bibleverseart.conn.VotdDataConn;
import com.evvano.bibleverseart.dao.AppDatabaseHelper;
import com.evvano.bibleverseart.dao.BackgroundDAO;
import com.evvano.bibleverseart.dao.CategoryDAO;
import com.evvano.bibleverseart.dao.VOTDDAO;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.listener.HttpConnListener;
import com.evvano.bibleverseart.model.BackgroundModel;
import com.evvano.bibleverseart.model.CategoryModel;
import com.evvano.bibleverseart.model.VerseModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The storage rules the lists rest on; the app's language is English (2), the default. */
public class DaoRulesTest extends AppTestBase {

    @Test
    public void aWordMatchesInsideTheReferenceVersionOrContentAndEmptyMatchesAll() {
        // Kasih is in language 1, so it never appears in the language 2 category results below.
        category(11, 2, "Love");
        category(12, 2, "Faith");
        category(1, 1, "Kasih");
        verse(11, 2, "John 3:16", "KJV", "For God so loved the world");
        verse(12, 2, "Mark 11:22", "NKJV", "Have faith in God");
        votd(2, "Psalm 23:1", "The LORD is my shepherd");
        votd(2, "Proverbs 3:5", "Trust in the LORD");

        // Column 1 holds the name. The word "ait" finds Faith from inside the word, and the empty
        // word returns Love then Faith.
        assertEquals(Arrays.asList("Faith"), rows(CategoryDAO.findAllCursorByBibleLanguageIdAndKeyword(2, "ait"), 1));
        assertEquals(Arrays.asList("Love", "Faith"), rows(CategoryDAO.findAllCursorByBibleLanguageIdAndKeyword(2, ""), 1));
        // "KJV" matches both verses because NKJV contains it. Category id 0 lists every category,
        // unlike category 12 two lines down, which keeps only Mark 11:22.
        assertEquals(Arrays.asList("John 3:16", "Mark 11:22"), rows(VerseDAO.findAllCursorByCategoryIdAndKeyWord(0, "KJV"), 1));
        assertEquals(Arrays.asList("John 3:16"), rows(VerseDAO.findAllCursorByCategoryIdAndKeyWord(0, "so loved"), 1));
        assertEquals(Arrays.asList("Mark 11:22"), rows(VerseDAO.findAllCursorByCategoryIdAndKeyWord(12, ""), 1));
        // "23:" appears only in the Psalm's reference, so matching covers the verse column as well
        // as the content.
        assertEquals(Arrays.asList("Psalm 23:1"), rows(VOTDDAO.findAllCursorByKeyword(2, "23:"), 1));
        assertEquals(Arrays.asList("Psalm 23:1", "Proverbs 3:5"), rows(VOTDDAO.findAllCursorByKeyword(2, ""), 1));
    }

    @Test
    public void favouritesComeFromBothTablesOfTheLanguageWithTheirSource() {
        verse(11, 2, "John 3:16", "KJV", "For God so loved the world");
        verse(11, 2, "1 John 4:8", "KJV", "God is love");
        votd(2, "Psalm 23:1", "The LORD is my shepherd");
        votd(1, "Mazmur 23:1", "TUHAN adalah gembalaku");
        // Marks verse id 1 and verse-of-the-day ids 1 and 2 as favourites. The second
        // verse-of-the-day row is in language 1, so a lookup in language 2 has to leave it out.
        VerseDAO.updateFavorite(1, 1);
        VOTDDAO.updateFavorite(1, 1);
        VOTDDAO.updateFavorite(2, 1);

        // Both rows have id 1; verse_mode (column 3) tells the verse table (0) from the daily one (1).
        assertEquals(Arrays.asList("1 John 3:16 0", "1 Psalm 23:1 1"), favourites(""));
        // "shepherd" appears only in the Psalm's content, so the favourite from the verse table
        // drops out.
        assertEquals(Arrays.asList("1 Psalm 23:1 1"), favourites("shepherd"));
    }

    @Test
    public void aVerseDownloadReplacesTheLanguageButKeepsItsFavourites() throws Exception {
        category(99, 2, "Old");
        verse(11, 2, "John 3:16", "KJV", "For God so loved the world");
        verse(99, 2, "Old 1:1", "KJV", "Gone after the download");
        verse(1, 1, "Yohanes 3:16", "TB", "Karena begitu besar kasih Allah");
        VerseDAO.updateFavorite(1, 1);

        // Runs the real verse download against the ApiServer and blocks until the listener records
        // that it completed.
        download(new VerseDataAsync(RuntimeEnvironment.getApplication(), listener));

        // The old category 99 is gone, and only the downloaded categories of language 2 remain.
        assertEquals(Arrays.asList("Love", "Faith", "Hope", "Peace"), rows(CategoryDAO.findAllCursorByBibleLanguageIdAndKeyword(2, ""), 1));
        // John 3:16 keeps its favourite mark through the replacement and still has id 1.
        assertEquals(Arrays.asList("1 John 3:16 0"), favourites(""));
        // The old verse in category 99 was removed along with the rest of language 2's old rows.
        assertEquals(0, VerseDAO.findAllByWord(2, "Old 1:1", 10).size());
        // The language 1 verse is untouched by a download for language 2.
        assertEquals(1, VerseDAO.findCount(1));
        int notFavourite = 0;
        // If is_favorite is 1 for a favourite and 0 otherwise, summing 1 - is_favorite counts the
        // rows that are not favourites.
        for (VerseModel verse : VerseDAO.findAllByWord(2, "", 100)) {
            notFavourite += 1 - verse.is_favorite;
        }
        assertEquals(15, notFavourite);
    }

    @Test
    public void aVerseOfTheDayDownloadAddsOnlyWhatTheLanguageLacks() throws Exception {
        votd(2, "Psalm 23:1", "The LORD is my shepherd");
        votd(1, "Proverbs 3:5", "Percayalah kepada TUHAN");
        VOTDDAO.updateFavorite(1, 1);

        download(new VotdDataConn(RuntimeEnvironment.getApplication(), listener));

        // Language 2 ends with six rows: the existing Psalm 23:1 plus what the reply adds that the
        // language lacked.
        assertEquals(6, VOTDDAO.findCount(2));
        // The language 1 Proverbs row stays the only row of its language.
        assertEquals(1, VOTDDAO.findCount(1));
        // The Psalm still has id 1 and its favourite mark after the download.
        assertEquals(Arrays.asList("1 Psalm 23:1 1"), favourites(""));
    }

    /** A reply that fails part-way, after old rows went inside its transaction, leaves them all. */
    @Test
    public void aReplyThatFailsPartWayKeepsTheStoredRowsAndFreesTheDatabase() {
        category(99, 2, "Old");
        votd(2, "Psalm 23:1", "The LORD is my shepherd");
        List<Integer> failed = new ArrayList<>();
        HttpConnListener failures = new HttpConnListener() {
            @Override
            public void onRemoteCallComplete(String jsonFromNet, int connID) {
                fail(jsonFromNet);
            }

            @Override
            public void onException(Exception exception, int connID) {
                failed.add(connID);
            }
        };
        // A null category, and a verse of the day without its reference.
        new VerseDataAsync(RuntimeEnvironment.getApplication(), failures)
                .onPostExecute("{\"categories\":[{\"id\":1,\"category\":\"Love\"},null]}");
        // The second item has no verse, so this reply fails on it and reports connID 2.
        new VotdDataConn(RuntimeEnvironment.getApplication(), failures)
                .onPostExecute("[{\"verse\":\"John 3:16\",\"content\":\"For God so loved\"},{\"content\":\"Rejoice\"}]");

        // The order shows that each parser reported its own failure once: the verse reply first,
        // then the verse-of-the-day reply.
        assertEquals(Arrays.asList(1, 2), failed);
        // Neither failure leaves a transaction open, so later writes are not caught inside a stale
        // one.
        assertFalse(AppDatabaseHelper.getHelper().getWritableDatabase().inTransaction());
        // Category 99 survives, which means the partial changes were rolled back.
        assertEquals(Arrays.asList("Old"), rows(CategoryDAO.findAllCursorByBibleLanguageIdAndKeyword(2, ""), 1));
        // A count of 1 is the Psalm row alone; the John 3:16 item from the failed reply was not
        // kept.
        assertEquals(1, VOTDDAO.findCount(2));
    }

    @Test
    public void aBackgroundSearchFindsTheStoredMatches() {
        for (String title : new String[] {"Mountain lake", "Sea at dawn", "Quiet sea"}) {
            BackgroundModel model = new BackgroundModel();
            model.thumb = title + "_thumb.jpg";
            model.image_url = title + ".jpg";
            model.title = title;
            BackgroundDAO.insert(model, false);
        }
        List<String> found = new ArrayList<>();
        // "sea" matches both "Sea at dawn" and "Quiet sea", ignoring case, but not "Mountain
        // lake", and they come back in insert order.
        for (BackgroundModel model : BackgroundDAO.findAllByKeyword("sea", 1, 30)) {
            found.add(model.title);
        }
        assertEquals(Arrays.asList("Sea at dawn", "Quiet sea"), found);
    }

    /**
     * JUnit makes a new instance for each test, so this starts false every time and only the
     * shared listener sets it.
     */
    private boolean downloaded;
    /**
     * An exception during a download fails the test at once instead of leaving waitUntil to run
     * until its timeout.
     */
    private final HttpConnListener listener = new HttpConnListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet, int connID) {
            downloaded = true;
        }

        @Override
        public void onException(Exception exception, int connID) {
            fail(exception.toString());
        }
    };

    private void download(android.os.AsyncTask<Void, Integer, String> connection) throws Exception {
        // execute runs the work on a background thread. Its result then comes back through the
        // main looper, which waitUntil pumps.
        connection.execute();
        waitUntil(() -> downloaded);
    }

    private static void category(int id, int languageId, String name) {
        CategoryModel model = new CategoryModel();
        model.id = id;
        model.bible_language_id = languageId;
        model.category = name;
        CategoryDAO.insert(model, false);
    }

    private static void verse(int categoryId, int languageId, String verse, String version, String content) {
        VerseModel model = new VerseModel();
        model.category_id = categoryId;
        model.bible_language_id = languageId;
        model.verse = verse;
        model.bible_version = version;
        model.content = content;
        VerseDAO.insert(model, false);
    }

    private static void votd(int languageId, String verse, String content) {
        VerseModel model = new VerseModel();
        model.bible_language_id = languageId;
        model.verse = verse;
        model.bible_version = "KJV";
        model.content = content;
        VOTDDAO.insert(model, false);
    }

    /**
     * Each row is joined as its id, reference and verse_mode, for example "1 John 3:16 0". The
     * language is always 2.
     */
    private static List<String> favourites(String word) {
        Cursor cursor = VerseDAO.findAllFavoriteCursorByWord(2, word);
        List<String> rows = new ArrayList<>();
        for (int i = 0; cursor.moveToPosition(i); i++) {
            rows.add(cursor.getInt(0) + " " + cursor.getString(1) + " " + cursor.getInt(3));
        }
        cursor.close();
        return rows;
    }

    /**
     * Works like column but also closes the cursor, which these queries leave to the caller.
     */
    private static List<String> rows(Cursor cursor, int index) {
        List<String> values = column(cursor, index);
        cursor.close();
        return values;
    }
}
