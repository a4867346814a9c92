/*
 * Drives HomeActivity under Robolectric against the base class's test server and checks the
 * pager's tabs: categories at position 0, verse of the day at 1 and favourites at 2. Each test
 * begins with startHome, which must run first because it sets the shared activity and records
 * firstRequest, so requests() counts only this test's server calls. The tests find rows that have
 * been laid out by their text (row), click them as the list itself would (tap) and run the paused
 * main looper (idle). They then check adapters, the database through the DAOs, and the intents the
 * activity started. Wherever a result appears only after a load or a filter, the test polls it
 * with waitUntil instead of asserting straight away.
 */
package com.evvano.bibleverseart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvano.bibleverseart.dao.VOTDDAO;
import com.evvano.bibleverseart.dao.VerseDAO;
import com.evvano.bibleverseart.model.SettingData;
import com.evvano.bibleverseart.ui.activity.HomeActivity;
import com.evvano.bibleverseart.ui.activity.ImageGalleryActivity;
import com.evvano.bibleverseart.ui.fragment.FavoriteFragment;
import com.evvano.bibleverseart.ui.fragment.HomeFragment;
import com.evvano.bibleverseart.ui.fragment.VerseFragment;
import com.evvano.bibleverseart.ui.fragment.VotdFragment;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The category, verse, verse-of-the-day and favourite lists as the home screen's tabs show
 * them, on the stand-in's English data (language 2, the default).
 */
public class ListsTest extends AppTestBase {
    /**
     * The expected content of 1 Corinthians 13:4. The clipboard, the share text (after the
     * reference and a newline) and the gallery extra must all match it character for character.
     */
    private static final String CHARITY = "Charity suffereth long, and is kind; charity envieth not; charity vaunteth not itself, is not puffed up.";
    /**
     * The expected content of Psalm 23:1, checked in the gallery extra opened from both the
     * verse-of-the-day list and the favourites list.
     */
    private static final String SHEPHERD = "The LORD is my shepherd; I shall not want.";

    /**
     * Set by startHome. Every helper that reads tabs, menus or started intents goes through it.
     */
    private HomeActivity activity;
    /**
     * The size of server.requests() when startHome ran. requests() counts only entries after this
     * index, so calls made by setup or by earlier tests are ignored.
     */
    private int firstRequest;

    /**
     * Category order and filtering, opening a category's verses in the child container, the
     * key-by-key search, back navigation, and the confirmed reload from menu item 1.
     */
    @Test
    public void categoriesFilterOpenTheirVersesAndTheSearchAndBackReturns() throws Exception {
        HomeFragment categories = startHome();
        // Column 1 of the category cursor holds the name, listed in stored order.
        assertEquals(Arrays.asList("Love", "Faith", "Hope", "Peace"), column(categories.adapter.getCursor(), 1));

        // "ait" is not the start of any name but sits inside "Faith", so the filter matches within
        // words. The filter does not finish at once, so the count is polled.
        categories.adapter.getFilter().filter("ait");
        waitUntil(() -> categories.adapter.getCount() == 1);
        tap(categories.listView, row(categories.listView, R.id.txtCategory, "Faith"));
        // shownVerses idles first, so the fragment transaction started by the tap has committed
        // before R.id.mainContent is looked up.
        VerseFragment faith = shownVerses(categories);
        waitUntil(() -> faith.adapter.getCount() == 4);
        assertEquals(Arrays.asList("Hebrews 11:1", "Romans 10:17", "Mark 11:22", "2 Corinthians 5:7"), column(faith.adapter.getCursor(), 1));

        // Back pops the child back stack and leaves mainContent empty. The activity itself is not
        // closed.
        activity.onBackPressed();
        assertNull(categories.getChildFragmentManager().findFragmentById(R.id.mainContent));

        // Typed key by key: the first letter opens the search, whose field takes the rest.
        categories.keywordField.requestFocus();
        for (char key : "hope".toCharArray()) {
            // Key codes for letters run in order from KEYCODE_A, so 'h' becomes KEYCODE_A + 7,
            // which is KEYCODE_H.
            int code = KeyEvent.KEYCODE_A + key - 'a';
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            // Idling after each key lets the search fragment opened by the first letter be in
            // place to take the letters that follow.
            idle();
        }
        VerseFragment search = shownVerses(categories);
        // Exactly one entry is on the back stack: the later keys went into the search field and
        // did not push more fragments.
        assertEquals(1, categories.getChildFragmentManager().getBackStackEntryCount());
        assertEquals("hope", search.keywordField.getText().toString());
        // The categories field must also be empty by now, once the search has taken over the typed
        // text.
        waitUntil(() -> search.adapter.getCount() == 4 && categories.keywordField.length() == 0);
        // Hebrews 11:1 also appeared under Faith, so search results are not limited to one
        // category.
        assertEquals(Arrays.asList("Hebrews 11:1", "Romans 15:13", "Psalm 39:7", "Psalm 31:24"), column(search.adapter.getCursor(), 1));

        activity.onBackPressed();
        assertEquals(0, categories.getChildFragmentManager().getBackStackEntryCount());
        // After the pop the back stack is empty, yet that back press did not finish the activity.
        assertFalse(activity.isFinishing());

        // Menu item 1 only shows a confirmation. The verse request count stays at one, from the
        // first load, until the positive button is clicked.
        shadowOf(activity).clickMenuItem(1);
        DialogFragment confirm = shownDialogFragment();
        assertEquals(1, requests("/verses?"));
        ((Dialog) confirm.getDialog()).findViewById(Dialog.ACTION_POSITIVE).performClick();
        // The reload is done once the second /verses request has been made and the loading overlay
        // is gone.
        waitUntil(() -> requests("/verses?") == 2 && activity.loadingContainer.getVisibility() == View.GONE);
        // Still 15 after two downloads, not 30, so the reload does not leave duplicate rows.
        assertEquals(15, VerseDAO.findCount(2));
        assertEquals(4, categories.adapter.getCount());
    }

    /**
     * The verse row's copy, share and favourite buttons, how starring shows on the favourites tab,
     * and a row tap that opens the gallery.
     */
    @Test
    public void verseListFiltersCopiesSharesStarsAndOpensTheGallery() throws Exception {
        HomeFragment categories = startHome();
        tap(categories.listView, row(categories.listView, R.id.txtCategory, "Love"));
        VerseFragment love = shownVerses(categories);
        waitUntil(() -> love.adapter.getCount() == 4);

        // Typing into the field is enough to filter. "charity" leaves only 1 Corinthians 13:4.
        love.keywordField.setText("charity");
        waitUntil(() -> love.adapter.getCount() == 1);
        // This row view is reused for copy and share. The favourite checks look the row up again,
        // because the list lays itself out anew after the star changes.
        View verse = row(love.listView, R.id.txtVerse, "1 Corinthians 13:4");

        verse.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The copied text is the reference, a newline and the content.
        assertEquals("1 Corinthians 13:4\n" + CHARITY, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        verse.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser whose EXTRA_INTENT is a text/plain intent carrying the same text
        // as the copy.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("1 Corinthians 13:4\n" + CHARITY, share.getStringExtra(Intent.EXTRA_TEXT));

        // The star is read from a row found again on each poll, so it reflects the list after its
        // rebind.
        verse.findViewById(R.id.btnFavorite).performClick();
        waitUntil(() -> star(row(love.listView, R.id.txtVerse, "1 Corinthians 13:4")) == R.drawable.ic_menu_star_active);
        assertEquals(Arrays.asList("1 Corinthians 13:4"), favouriteVerses());
        // Switching to tab 2 shows the new favourite in that list.
        FavoriteFragment favourites = showTab(2, FavoriteFragment.class);
        waitUntil(() -> favourites.adapter.getCount() == 1);

        // Back on tab 0, the Love verses are still open in the categories tab's child container,
        // so love.listView is still in use.
        showTab(0, HomeFragment.class);
        // A second click in the verse list removes the favourite without asking, unlike the
        // favourites list, which asks first.
        row(love.listView, R.id.txtVerse, "1 Corinthians 13:4").findViewById(R.id.btnFavorite).performClick();
        waitUntil(() -> star(row(love.listView, R.id.txtVerse, "1 Corinthians 13:4")) == R.drawable.ic_menu_star);
        assertEquals(Collections.emptyList(), favouriteVerses());
        FavoriteFragment emptied = showTab(2, FavoriteFragment.class);
        waitUntil(() -> emptied.adapter.getCount() == 0);
        showTab(0, HomeFragment.class);

        // A tap on the row itself, not on a button, opens the gallery with the reference, version
        // KJV and the content.
        tap(love.listView, row(love.listView, R.id.txtVerse, "1 Corinthians 13:4"));
        assertGalleryOpened("1 Corinthians 13:4", "KJV", CHARITY);
    }

    /**
     * A verse-of-the-day download with nothing stored, a star from that list, and a confirmed
     * reload that keeps the favourite.
     */
    @Test
    public void verseOfTheDayDownloadsWhenEmptyStarsReloadsAfterAskingAndOpensTheGallery() throws Exception {
        // Refreshed less than a day ago, yet nothing stored: the tab downloads on its own.
        SettingData settings = MyApplication.getSettings(RuntimeEnvironment.getApplication());
        settings.last_update_votd = System.currentTimeMillis();
        settings.save();
        startHome();
        VotdFragment votd = showTab(1, VotdFragment.class);
        // Six verses of the day arrive from the single request counted next.
        waitUntil(() -> votd.adapter.getCount() == 6);
        assertEquals(1, requests("/votd_list?"));

        votd.keywordField.setText("shepherd");
        waitUntil(() -> votd.adapter.getCount() == 1);
        row(votd.listView, R.id.txtVerse, "Psalm 23:1").findViewById(R.id.btnFavorite).performClick();
        waitUntil(() -> star(row(votd.listView, R.id.txtVerse, "Psalm 23:1")) == R.drawable.ic_menu_star_active);
        // The favourites fragment is read without switching to its tab, and its list still picks
        // up the new favourite.
        FavoriteFragment favourites = (FavoriteFragment) activity.pagerAdapter.getItem(2);
        waitUntil(() -> favourites.adapter.getCount() == 1);

        // On the verse-of-the-day tab, menu item 1 reloads /votd_list rather than /verses, again
        // only after confirmation.
        shadowOf(activity).clickMenuItem(1);
        DialogFragment confirm = shownDialogFragment();
        assertEquals(1, requests("/votd_list?"));
        ((Dialog) confirm.getDialog()).findViewById(Dialog.ACTION_POSITIVE).performClick();
        waitUntil(() -> requests("/votd_list?") == 2 && activity.loadingContainer.getVisibility() == View.GONE);
        // Six rows after two downloads, not twelve.
        assertEquals(6, VOTDDAO.findCount(2));
        // The favourite flag survives the reload.
        assertEquals(Arrays.asList("Psalm 23:1"), favouriteVerses());

        tap(votd.listView, row(votd.listView, R.id.txtVerse, "Psalm 23:1"));
        assertGalleryOpened("Psalm 23:1", "KJV", SHEPHERD);
    }

    /**
     * Favourites from both the verse and the verse-of-the-day tables, filtering, the gallery, and
     * deletion after a confirmation.
     */
    @Test
    public void favouritesListBothTablesFilterDeleteAfterConfirmAndOpenTheGallery() throws Exception {
        startHome();
        // Favourites are set directly through the DAOs, without the UI.
        VerseDAO.updateFavorite(VerseDAO.findAllByWord(2, "1 Corinthians 13:4", 1).get(0).id, 1);
        Cursor psalm = VOTDDAO.findAllCursorByKeyword(2, "Psalm 23:1");
        // Column 0 is the row id. It is read without moving the cursor, so the DAO returns the
        // cursor already on its first row.
        VOTDDAO.updateFavorite(psalm.getInt(0), 1);
        psalm.close();

        FavoriteFragment favourites = showTab(2, FavoriteFragment.class);
        // Two rows, one from each table, with the verse table's row listed first.
        waitUntil(() -> favourites.adapter.getCount() == 2);
        assertEquals(Arrays.asList("1 Corinthians 13:4", "Psalm 23:1"), column(favourites.adapter.getCursor(), 1));

        favourites.keywordField.setText("shepherd");
        waitUntil(() -> favourites.adapter.getCount() == 1);
        tap(favourites.listView, row(favourites.listView, R.id.txtVerse, "Psalm 23:1"));
        // The favourites query has no bible_version column, so that extra stays unset.
        assertGalleryOpened("Psalm 23:1", null, SHEPHERD);
        // Clearing the keyword brings back both rows.
        favourites.keywordField.setText("");
        waitUntil(() -> favourites.adapter.getCount() == 2);

        // "No" sits on the positive button and keeps the row; "Yes" on the negative one deletes.
        for (String verse : new String[] { "Psalm 23:1", "1 Corinthians 13:4" }) {
            // In the favourites list the star click opens a confirmation instead of removing the
            // row at once.
            row(favourites.listView, R.id.txtVerse, verse).findViewById(R.id.btnFavorite).performClick();
            answer(AlertDialog.BUTTON_POSITIVE, "No");
            // Idling runs the "No" handling before the row is checked for.
            idle();
            assertTrue(favouriteVerses().contains(verse));
            row(favourites.listView, R.id.txtVerse, verse).findViewById(R.id.btnFavorite).performClick();
            answer(AlertDialog.BUTTON_NEGATIVE, "Yes");
            // The deletion shows up only once the adapter's cursor is requeried, so the test polls
            // for the row to disappear.
            waitUntil(() -> !column(favourites.adapter.getCursor(), 1).contains(verse));
            assertFalse(favouriteVerses().contains(verse));
        }
        // Both rows were deleted, one per pass of the loop.
        assertEquals(0, favourites.adapter.getCount());
    }

    /** The home screen after its own first load (verses, and the verse of the day if due). */
    private HomeFragment startHome() throws Exception {
        // Taken before the activity is built, so the activity's own first load counts for this
        // test.
        firstRequest = server.requests().size();
        // setup() takes the activity through create, start and resume, which starts its first
        // load.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment categories = (HomeFragment) activity.pagerAdapter.getItem(0);
        waitUntil(() -> MyApplication.getSettings(activity).last_update != 0 && categories.adapter.getCount() == 4
                && activity.loadingContainer.getVisibility() == View.GONE);
        return categories;
    }

    /**
     * Sets the pager page, idles so the page is attached, and returns that page's fragment.
     * type.cast throws ClassCastException if the page holds another fragment class.
     */
    private <T extends Fragment> T showTab(int position, Class<T> type) {
        activity.pager.setCurrentItem(position);
        idle();
        return type.cast(activity.pagerAdapter.getItem(position));
    }

    /**
     * Returns null when nothing is in mainContent, for example after the back stack has been
     * popped.
     */
    private static VerseFragment shownVerses(HomeFragment categories) {
        idle();
        return (VerseFragment) categories.getChildFragmentManager().findFragmentById(R.id.mainContent);
    }

    /**
     * Returns the first DialogFragment in the activity's fragment manager, which is where the
     * reload confirmation is shown. Fails with an AssertionError if there is none.
     */
    private DialogFragment shownDialogFragment() {
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        throw new AssertionError("no dialog");
    }

    /**
     * The label is checked before the click because the favourites dialog puts "No" on the
     * positive button and "Yes" on the negative one.
     */
    private static void answer(int button, String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(label, dialog.getButton(button).getText().toString());
        dialog.getButton(button).performClick();
    }

    /**
     * Pass a null version to require that the bible_version extra is unset.
     */
    private void assertGalleryOpened(String verse, String version, String content) {
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(verse, gallery.getStringExtra("verse"));
        assertEquals(version, gallery.getStringExtra("bible_version"));
        assertEquals(content, gallery.getStringExtra("content"));
    }

    /**
     * Counts paths that contain the endpoint, only from firstRequest onward. For example,
     * "/verses?" matches "/bibleverseart/api/verses?bible_language_id=2" but not "/votd_list?".
     */
    private long requests(String endpoint) {
        List<String> requests = server.requests();
        return requests.subList(firstRequest, requests.size()).stream().filter(path -> path.contains(endpoint)).count();
    }

    /**
     * Reads the references (column 1) from the DAO's favourites query for language 2, across both
     * tables as the favourites test shows, and closes the cursor.
     */
    private static List<String> favouriteVerses() {
        Cursor cursor = VerseDAO.findAllFavoriteCursorByWord(2, "");
        List<String> verses = column(cursor, 1);
        cursor.close();
        return verses;
    }

    /** The list's row showing the text, once the list has laid it out. */
    private static View row(ListView list, int textId, String text) throws Exception {
        // A one-element array lets the lambda hand the matching view back out of the poll.
        View[] found = new View[1];
        waitUntil(() -> {
            // Children are skipped while a layout is pending, so a row cannot match views that are
            // about to be rebound.
            for (int i = 0; !list.isLayoutRequested() && i < list.getChildCount(); i++) {
                TextView view = list.getChildAt(i).findViewById(textId);
                if (view != null && text.equals(view.getText().toString())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Passes the row's adapter position and item id, as a real touch would, so the list's
     * item-click listener gets the same arguments.
     */
    private static void tap(ListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Returns the drawable resource the favourite ImageView was built from, to compare with
     * ic_menu_star or ic_menu_star_active.
     */
    private static int star(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.btnFavorite)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Moves the paused main looper 200 ms forward, running every task posted or due within that
     * window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
