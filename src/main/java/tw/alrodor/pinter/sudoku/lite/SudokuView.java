/*
 * Generates, draws and plays a Sudoku board. initial fills a solved grid by random backtracking
 * and blanks all but hintNumber cells. Touches select a cell and then write or erase a digit
 * through the key row, and verify marks clashing player digits. Every method shares three 81-entry
 * arrays indexed row*9+column. saveData and loadData keep the board, level and assistant flag in
 * the "sudoku" preferences. onDraw and onTouchEvent both derive positions from cell() and left(),
 * so the drawing and the touch decoding must change together.
 */
package tw.alrodor.pinter.sudoku.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The 9x9 board, with keys 1 to 9 and erase under it. */
public class SudokuView extends View {
    /**
     * Digits 1 to 9, with 0 for an empty cell.
     */
    int[] board = new int[81];
    /**
     * Cells set by initial or by a load; onTouchEvent never overwrites them and verify never flags
     * them.
     */
    boolean[] given = new boolean[81];
    /**
     * Set only by verify, and cleared for a single cell when the player writes into it.
     */
    boolean[] wrong = new boolean[81];
    /**
     * Index of the highlighted cell, or -1 before any tap; a given cell can be selected but not
     * changed.
     */
    int selected = -1;
    private int hintNumber = 30;
    private boolean assistant;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SudokuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getHintNumber() {
        return hintNumber;
    }

    public void setHintNumber(int hintNumber) {
        this.hintNumber = hintNumber;
    }

    public boolean isAssistant() {
        return assistant;
    }

    /**
     * Only flips the flag and redraws, since onDraw works the candidates out from the board on
     * every draw.
     */
    public void showAssistant() {
        assistant = !assistant;
        invalidate();
    }

    /*
     * 新遊戲: a random solved grid, of which hintNumber random cells are shown
     */
    public void initial() {
        // A fresh zeroed array is needed because fill relies on every cell from i onward being 0
        // when fits scans them.
        board = new int[81];
        fill(0);
        // rank is a random permutation of 0 to 80, so exactly hintNumber cells have a rank below
        // hintNumber and keep their digit; with 30, the cells ranked 0 to 29 survive.
        List<Integer> rank = shuffled(81);
        for (int i = 0; i < 81; i++) {
            if (rank.get(i) >= hintNumber)
                board[i] = 0;
            given[i] = board[i] != 0;
        }
        // Old marks and the old selection would otherwise point at cells of the previous game.
        wrong = new boolean[81];
        selected = -1;
        invalidate();
    }

    /** Fills cells i to 80 by the rules; false at a dead end. */
    private boolean fill(int i) {
        if (i == 81)
            return true;
        // Trying the digits in random order is what makes each generated grid different.
        for (int d : shuffled(9))
            if (fits(i, d + 1)) {
                board[i] = d + 1;
                if (fill(i + 1))
                    return true;
            }
        // Resetting before returning keeps every cell after the current one at 0, so a stale digit
        // here cannot block choices when the caller retries cell i-1.
        board[i] = 0;
        return false;
    }

    private static List<Integer> shuffled(int n) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < n; i++)
            list.add(i);
        Collections.shuffle(list);
        return list;
    }

    /** True when no other cell in the row, column or box of cell i holds d. */
    private boolean fits(int i, int d) {
        // j/9 compares rows and j%9 compares columns. The box test needs the same band of three
        // rows (j/27) and the same stack (j%9/3); cells 30 and 40 both give 1 and 1. Skipping i
        // lets verify check a filled cell against its own value.
        for (int j = 0; j < 81; j++)
            if (j != i && board[j] == d && (j / 9 == i / 9 || j % 9 == i % 9
                    || j / 27 == i / 27 && j % 9 / 3 == i % 9 / 3))
                return false;
        return true;
    }

    /*
     * 檢查: marks the player's digits that repeat one in their row, column or box
     */
    public void verify() {
        boolean bad = false, empty = false;
        for (int i = 0; i < 81; i++) {
            // A player digit is wrong when any other cell in its units holds it, given or not, so
            // both digits of a clashing player pair get marked.
            wrong[i] = !given[i] && board[i] != 0 && !fits(i, board[i]);
            bad |= wrong[i];
            empty |= board[i] == 0;
        }
        // A clash outranks empty cells, so a board with both reports wrong.
        Toast.makeText(getContext(), bad ? R.string.wrong : empty ? R.string.unfinished
                : R.string.solved, Toast.LENGTH_LONG).show();
        invalidate();
    }

    /*
     * 儲存遊戲: givens as a to j, the player's digits as 0 to 9
     */
    public void saveData() {
        String b = "";
        for (int i = 0; i < 81; i++)
            b += (char) ((given[i] ? 'a' : '0') + board[i]);
        getContext().getSharedPreferences("sudoku", 0).edit().putString("board", b)
                .putInt("hintNumber", hintNumber).putBoolean("assistant", assistant).apply();
    }

    /*
     * 讀取遊戲 in place of a new game, which stays when nothing was saved yet
     */
    public void loadData() {
        SharedPreferences p = getContext().getSharedPreferences("sudoku", 0);
        String b = p.getString("board", null);
        // The level is read before initial, so the fallback new game already uses the saved hint
        // count.
        hintNumber = p.getInt("hintNumber", hintNumber);
        assistant = p.getBoolean("assistant", false);
        initial();
        // Decoding mirrors saveData: any character at or above 'a' is a given.
        for (int i = 0; b != null && i < 81; i++) {
            given[i] = b.charAt(i) >= 'a';
            board[i] = b.charAt(i) - (given[i] ? 'a' : '0');
        }
    }

    /** The side of a cell: nine rows and the keys fit. */
    float cell() {
        // The height is divided by 10 for nine rows plus the key row; 480x800 gives min(53.3, 80)
        // = 53.3, and 800x480 gives 48.
        return Math.min(getWidth() / 9f, getHeight() / 10f);
    }

    float left() {
        // Centers the board horizontally; with 800x480 this gives (800 - 432) / 2 = 184.
        return (getWidth() - 9 * cell()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // k is the key width, and ten keys of 0.9 cell exactly fill the nine-cell board width.
        float s = cell(), k = 0.9f * s;
        canvas.translate(left(), 0);
        for (int i = 0; i < 81; i++) {
            float x = i % 9 * s, y = i / 9 * s;
            paint.setColor(Color.YELLOW);
            // The highlight is drawn before the digit so that the digit stays on top.
            if (i == selected)
                canvas.drawRect(x, y, x + s, y + s, paint);
            if (board[i] != 0) {
                paint.setTextSize(0.7f * s);
                paint.setColor(wrong[i] ? Color.RED : given[i] ? Color.BLACK : Color.BLUE);
                canvas.drawText("" + board[i], x + s / 2, y + 0.75f * s, paint);
            } else if (assistant) {
                // 候選數字 in a 3x3 grid
                paint.setTextSize(s / 4);
                paint.setColor(Color.GRAY);
                // Digit d sits in column (d-1)%3 and row (d-1)/3 of a 3x3 grid inside the cell, so
                // 5 lands in the middle.
                for (int d = 1; d <= 9; d++)
                    if (fits(i, d))
                        canvas.drawText("" + d, x + ((d - 1) % 3 + 0.5f) * s / 3,
                                y + ((d - 1) / 3 + 0.85f) * s / 3, paint);
            }
        }
        paint.setTextSize(s / 2);
        // Each pass draws key j and grid line j. j runs to 9 so the closing border is drawn, and
        // the lines come after the cells so highlights cannot cover them.
        for (int j = 0; j < 10; j++) {
            // the keys and the lines
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(j * k + 2, 9 * s + 4, (j + 1) * k - 2, 10 * s, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(j < 9 ? "" + (j + 1) : getContext().getString(R.string.erase),
                    (j + 0.5f) * k, 9.75f * s, paint);
            paint.setStrokeWidth(j % 3 == 0 ? 4 : 1);
            canvas.drawLine(j * s, 0, j * s, 9 * s, paint);
            canvas.drawLine(0, j * s, 9 * s, j * s, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float s = cell(), x = event.getX() - left();
        int row = (int) (event.getY() / s);
        // Returning true even for ignored events keeps later events of the gesture coming; only an
        // ACTION_DOWN inside the board or key row acts.
        if (event.getAction() != MotionEvent.ACTION_DOWN || x < 0 || x >= 9 * s || row > 9)
            return true;
        if (row < 9)
            selected = row * 9 + (int) (x / s);
        else if (selected >= 0 && !given[selected]) {
            // Keys are 0.9 cell wide. With s = 50, a tap at x = 100 gives key 2 and writes 3; x
            // stays below 450, so key is at most 9, which erases.
            int key = (int) (x / (0.9f * s));
            board[selected] = key < 9 ? key + 1 : 0;
            // Only the rewritten cell loses its clash mark; other marks stay until the next
            // verify.
            wrong[selected] = false;
        }
        invalidate();
        return true;
    }
}
