/*
 * Runs the full-screen Sudoku screen: it inflates the layout, has the SudokuView restore saved
 * data, and loads a banner ad unless the display is exactly 320 pixels tall. Options-menu
 * selections are dispatched by item id either to the view (hint, verify, new game) or to dialog
 * helpers. The level dialog feeds a validated clue count back into the view and restarts the game.
 * The ad view's pause, resume and destroy follow the activity lifecycle, and game data is saved
 * through the view on exit and on destroy. Every handler uses the shared myView field, so onCreate
 * must bind it before any menu or dialog runs.
 */
package tw.alrodor.pinter.sudoku.lite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SudokuLite extends ActionBarActivity {
    /**
     * Each id is passed to menu.add and matched again in onOptionsItemSelected, so the values must
     * stay distinct for the switch to pick a single branch.
     */
    public static final int HINT_ID = 1;
    public static final int VERIFY_ID = 2;
    public static final int NEWGAME_ID = 3;
    public static final int LEVEL_ID = 4;
    public static final int ABOUT_ID = 5;
    public static final int EXIT_ID = 6;
    private SudokuView myView;
    private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private AdView adView;
    private RelativeLayout layout;
    /**
     * Cleared only in onCreate before the layout is inflated; otherwise it keeps its default of
     * true.
     */
    private boolean showAd = true;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar is hidden before setContentView, so the layout is built for the whole
        // display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The test is exact equality, so only a height of 320 px hides the ad; heights such as 240
        // or 480 still show it.
        if (dm.heightPixels == 320)
            showAd = false;

        setContentView(R.layout.main);

        myView = (SudokuView) findViewById(R.id.sudokuView);

        myView.loadData();

        // Looked up even when ads are hidden, because onPause, onResume and onDestroy call it
        // unconditionally.
        adView = (AdView) this.findViewById(R.id.adView);

        if (showAd) {
            // Visibility is changed only in this branch; when showAd is false the view keeps
            // whatever visibility the layout gives it.
            adView.setVisibility(View.VISIBLE);

            // 建立廣告請求
            AdRequest adRequest = new AdRequest.Builder().build();

            // 載入廣告請求
            adView.loadAd(adRequest);
        }
    }

    /**
     * Creates the menu items
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;

        // Every item is added to group 0 with order 0 and takes its label and a system icon from
        // resources.
        item = menu.add(0, HINT_ID, 0, this.getResources().getText(R.string.hint).toString());
        item.setIcon(android.R.drawable.ic_menu_help);
        item = menu.add(0, VERIFY_ID, 0, this.getResources().getText(R.string.verify).toString());
        item.setIcon(android.R.drawable.ic_menu_view);
        item = menu.add(0, NEWGAME_ID, 0, this.getResources().getText(R.string.newgame).toString());
        item.setIcon(android.R.drawable.ic_menu_set_as);
        item = menu.add(0, LEVEL_ID, 0, this.getResources().getText(R.string.level).toString());
        item.setIcon(android.R.drawable.ic_menu_preferences);
        item = menu.add(0, ABOUT_ID, 0, this.getResources().getText(R.string.about).toString());
        item.setIcon(android.R.drawable.ic_menu_info_details);
        item = menu.add(0, EXIT_ID, 0, this.getResources().getText(R.string.exit).toString());
        item.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when a actionbar menu is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case HINT_ID:
            // isAssistant is read before showAssistant runs, so the toast reflects the state as it
            // was before this selection.
            if (myView.isAssistant())
                Toast.makeText(this, this.getResources().getText(R.string.nohint).toString(),
                        Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, this.getResources().getText(R.string.showhint).toString(),
                        Toast.LENGTH_LONG).show();

            myView.showAssistant();
            break;

        case VERIFY_ID:
            myView.verify();
            break;

        case NEWGAME_ID:
            myView.initial();
            break;

        case LEVEL_ID:
            this.showLevelDialog();
            break;

        case ABOUT_ID:
            this.showInfoDialog();
            break;

        case EXIT_ID:
            // Saving comes before finish so the current board is stored before the activity
            // closes.
            myView.saveData();
            finish();
        default:
            break;
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity's own pause work; onResume uses the mirror order
        // and resumes the ad after super.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    /*
     * 結束時儲存遊戲資料
     */
    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
        // The view saves its data here as well, after super.onDestroy has run.
        myView.saveData();
    }

    /*
     * 顯示等級資訊對話盒
     */
    public void showLevelDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(this.getResources().getText(R.string.levelTitle).toString());
        ad.setMessage(this.getResources().getText(R.string.levelMsg).toString());
        // The dialog cannot be dismissed by back or an outside tap, so only OK or Cancel closes
        // it.
        ad.setCancelable(false);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Prefilled with the current clue count, so pressing OK without editing re-applies that
        // value and starts a new game.
        input.setText(Integer.toString(myView.getHintNumber()));
        ad.setView(input);

        ad.setPositiveButton(this.getResources().getText(R.string.ok).toString(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int num;
                        try {
                            // Empty or non-numeric text throws here and is dropped, leaving the
                            // clue count and the current game unchanged.
                            num = Integer.parseInt(input.getText().toString());
                        } catch (NumberFormatException e) {
                            // 空白或無效的輸入則忽略
                            return;
                        }
                        // Accepted range is 17 to 80 inclusive: for example 12 or 81 is silently
                        // ignored, while 30 is stored and a new game begins.
                        if (num >= 17 && num <= 80) {
                            myView.setHintNumber(num);
                            myView.initial(); // 重新開局
                        }
                    }
                });

        ad.setNegativeButton(this.getResources().getText(R.string.cancel).toString(),
                new DialogInterface.OnClickListener() {
                    // The empty handler only lets the dialog close with nothing changed.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        ad.show();
    }

    /*
     * 顯示是否要讀取檔案對話盒
     */
    public void showLoadDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(this.getResources().getText(R.string.loadTitle).toString());
        ad.setMessage(this.getResources().getText(R.string.loadMsg).toString());
        // Not cancelable, so the user must choose: yes reloads the saved game, no starts a fresh
        // one.
        ad.setCancelable(false);
        ad.setPositiveButton(this.getResources().getText(R.string.yes).toString(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        myView.loadData();
                    }
                });

        ad.setNegativeButton(this.getResources().getText(R.string.no).toString(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        myView.initial();
                    }
                });

        ad.show();
    }

    /*
     * 顯示是否要儲存檔案對話盒
     */
    public void showSaveDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(this.getResources().getText(R.string.saveTitle).toString());
        ad.setMessage(this.getResources().getText(R.string.saveMsg).toString());
        // Both buttons finish the activity; only yes saves the game first.
        ad.setPositiveButton(this.getResources().getText(R.string.yes).toString(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        myView.saveData();
                        finish();
                    }
                });

        ad.setNegativeButton(this.getResources().getText(R.string.no).toString(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        ad.show();
    }

    /*
     * 顯示關於資訊對話盒
     */
    public void showInfoDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(this.getResources().getText(R.string.aboutTitle).toString());
        ad.setMessage(this.getResources().getText(R.string.aboutMsg).toString());
        // OK only dismisses the dialog.
        ad.setPositiveButton(this.getResources().getText(R.string.ok).toString(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        ad.show();
    }

}
