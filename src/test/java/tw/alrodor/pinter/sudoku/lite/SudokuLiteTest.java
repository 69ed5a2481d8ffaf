/*
 * Robolectric tests that drive SudokuLite through taps, menu clicks and dialog buttons, then read
 * the SudokuView arrays directly. JUnit builds a new instance for each test, so every test starts
 * from a freshly set-up activity, with cell as its first editable cell. play turns a cell and key
 * index into the same coordinates that onTouchEvent decodes. isNewGame, saved, level and button
 * wrap the checks and dialog steps the tests share. The ad view is the stub, and its request field
 * shows whether an ad was requested.
 */
package tw.alrodor.pinter.sudoku.lite;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tw.alrodor.pinter.sudoku.lite.SudokuLite.*;

import android.os.Looper;
import android.view.*;
import android.widget.EditText;
import com.google.android.gms.ads.AdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SudokuLiteTest {
    ActivityController<SudokuLite> controller = Robolectric.buildActivity(SudokuLite.class).setup();
    SudokuLite activity = controller.get();
    SudokuView view = (SudokuView) activity.findViewById(R.id.sudokuView);
    AdView ad = (AdView) activity.findViewById(R.id.adView);
    /**
     * The first non-given cell; one exists as long as fewer than 81 cells are given.
     */
    int cell = first(false);

    int first(boolean given) {
        int i = 0;
        while (view.given[i] != given)
            i++;
        return i;
    }

    /** Taps the cell, then key 0 to 8 (1 to 9) or 9 (erase). */
    void play(int cell, int key) {
        float s = view.cell(), x = view.left();
        // Action 0 is ACTION_DOWN. Tapping the middle of the cell makes its row and column
        // truncate to the intended ones.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, x + (cell % 9 + .5f) * s, (cell / 9 + .5f) * s, 0));
        // Key 4 is tapped at left + 4.5 * 0.9 * s, which onTouchEvent turns back into key 4 and
        // the digit 5; hence play(cell, 4) expects 5.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, x + (key + .5f) * .9f * s, 9.5f * s, 0));
    }

    boolean isNewGame(int givens) {
        for (int i = 0; i < 81; i++)
            if (view.given[i] == (view.board[i] == 0) || view.given[i] && --givens < 0)
                return false;
        return givens == 0;
    }

    int saved() {
        // Erasing first means a digit read back can only come from storage, since loadData
        // replaces what is on the board.
        play(cell, 9);
        view.loadData();
        return view.board[cell];
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    void toast(int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    void button(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Running the main looper lets work posted by the click finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String level(String text, int which) {
        menu(LEVEL_ID);
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The text the dialog showed on opening, which tests use to read the current level.
        String before = input.getText().toString();
        input.setText(text);
        button(which);
        return before;
    }

    @Test
    public void startShowsNewGameAndAd() {
        assertTrue(isNewGame(30));
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The stub's loadAd only stores its request, so a non-null request shows that an ad was
        // asked for.
        assertNotNull(ad.request);
    }

    @Test
    @Config(qualifiers = "w480dp-h320dp")
    public void noAdOnDisplay320PixelsTall() {
        // At this size the activity is expected to hide the ad and never call loadAd.
        assertEquals(View.GONE, ad.getVisibility());
        assertNull(ad.request);
    }

    @Test
    public void menuHasSixItemsInOrder() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        String titles = "";
        for (int i = 0; i < menu.size(); i++)
            titles += menu.getItem(i).getTitle() + ",";
        assertEquals("Hint,Verify,New game,Level,About,Exit,", titles);
    }

    @Test
    public void levelTakesOnly17To80() {
        // Confirming empty, 16 or 81, or cancelling 25, must all leave the board alone. The dialog
        // still showing 30 afterwards proves none of them changed the level.
        int[] board = view.board.clone();
        for (String text : new String[] {"", "16", "81"})
            level(text, BUTTON_POSITIVE);
        level("25", BUTTON_NEGATIVE);
        assertArrayEquals(board, view.board);
        assertEquals("30", level("25", BUTTON_POSITIVE));
        // Accepting 25 starts a new game with exactly 25 givens.
        assertTrue(isNewGame(25));
    }

    @Test
    public void aboutShowsInfo() {
        menu(ABOUT_ID);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getText(R.string.aboutTitle), dialog.getTitle());
        assertEquals(activity.getText(R.string.aboutMsg), dialog.getMessage());
    }

    @Test
    public void exitSavesAndFinishes() {
        play(cell, 4);
        menu(EXIT_ID);
        assertTrue(activity.isFinishing());
        assertEquals(5, saved());
    }

    @Test
    public void loadDialogRestoresOrStartsNew() {
        play(cell, 4);
        view.saveData();
        // With a 5 saved, No must give a new 30-given game, and Yes must bring back the saved
        // board, including the 5.
        activity.showLoadDialog();
        button(BUTTON_NEGATIVE);
        assertTrue(isNewGame(30));
        activity.showLoadDialog();
        button(BUTTON_POSITIVE);
        assertEquals(5, view.board[cell]);
    }

    @Test
    public void saveDialogFinishesAndSavesOnlyOnYes() {
        play(cell, 4);
        activity.showSaveDialog();
        button(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(5, saved());
        // Clearing the flag lets the second finish be checked on its own. Key 6 writes 7, which No
        // must not store, so 5 is still read back.
        shadowOf(activity).resetIsFinishing();
        play(cell, 6);
        activity.showSaveDialog();
        button(BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(5, saved());
    }

    @Test
    public void newGameClearsPlayerDigits() {
        int[] board = view.board.clone();
        play(cell, 4);
        menu(NEWGAME_ID);
        assertTrue(isNewGame(30));
        // Compares with the board from before the player's digit; a new random grid is expected to
        // differ.
        assertFalse(java.util.Arrays.equals(board, view.board));
    }

    @Test
    public void playWritesAndErasesButKeepsGivens() {
        int given = first(true), digit = view.board[given];
        play(cell, 6);
        assertEquals(7, view.board[cell]);
        play(cell, 9);
        assertEquals(0, view.board[cell]);
        play(given, 9);
        assertEquals(digit, view.board[given]);
    }

    @Test
    public void verifyTellsUnfinishedWrongAndSolved() {
        level("80", BUTTON_POSITIVE);
        // With 80 givens exactly one cell is empty. Digits 1 to 9 sum to 45 and the empty cell
        // adds 0, so subtracting the box sum leaves the missing digit; a box summing to 38 gives
        // 7.
        int cell = first(false), missing = 45;
        for (int i = 0; i < 81; i++)
            if (i / 27 == cell / 27 && i % 9 / 3 == cell % 9 / 3)
                missing -= view.board[i];
        menu(VERIFY_ID);
        toast(R.string.unfinished);
        // Copies a row neighbour's digit (the right one in column 0, otherwise the left one),
        // which is a sure clash; the key index is the digit minus 1.
        play(cell, view.board[cell % 9 == 0 ? cell + 1 : cell - 1] - 1);
        menu(VERIFY_ID);
        toast(R.string.wrong);
        assertTrue(view.wrong[cell]);
        // The missing digit completes the generated solution, so no clash and no empty cell
        // remain.
        play(cell, missing - 1);
        menu(VERIFY_ID);
        toast(R.string.solved);
    }

    @Test
    public void hintTogglesAssistantWithToast() {
        menu(HINT_ID);
        assertTrue(view.isAssistant());
        toast(R.string.showhint);
        menu(HINT_ID);
        assertFalse(view.isAssistant());
        toast(R.string.nohint);
    }

    @Test
    public void savedGameComesBackAfterRestart() {
        play(cell, 4);
        int[] board = view.board.clone();
        // Tearing down through pause, stop and destroy is expected to save, so that a new activity
        // restores the same board.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(SudokuLite.class).setup().get();
        assertArrayEquals(board, ((SudokuView) activity.findViewById(R.id.sudokuView)).board);
    }
}
