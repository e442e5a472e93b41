/*
 * Robolectric tests of the screen that scores a four-player Hearts game. startGame seeds
 * playersName and playersUid, keyed "1" to "4", and starts PlayGame. round() types points into the
 * four fields and submits them, and totals() reads all four totals as one string. The tests cover
 * the round rules, the end after a total passes 100, undo, redo and clear, the quit prompts, and
 * saving results to the User records of players with an account, both online and offline.
 */
package com.dratatec.heartscounter20;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dratatec.heartscounter20.Model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayGameTest extends AppTest {

    private static final int[] FIELDS = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4};

    /** Starts a game as PrepareGame leaves it: Ann (signed in) and Bob have accounts, Carl and Dave not. */
    private PlayGame startGame() {
        me = signIn("1001", "Ann");
        putUser("b", new User("Bob", "bob@mail.example", 4321, 1, 0, 0, 0, 2, 0, 40));
        String[] names = {"Ann", "Bob", "Carl", "Dave"};
        String[] uids = {me.getUid(), "b", "", ""};
        for (int i = 0; i < 4; i++) {
            // Carl and Dave get an empty uid, while Ann's and Bob's uids point at the records put
            // above.
            RuntimeEnvironment.getApplication().getSharedPreferences("playersName", 0).edit().putString("" + (i + 1), names[i]).apply();
            RuntimeEnvironment.getApplication().getSharedPreferences("playersUid", 0).edit().putString("" + (i + 1), uids[i]).apply();
        }
        return start(PlayGame.class);
    }

    private static void type(PlayGame game, int... points) {
        // Fields past points.length keep their text, and an empty field counts as zero, as the (0)
        // for Dave in countsARoundOfTwentySix shows.
        for (int i = 0; i < points.length; i++) ((TextView) game.findViewById(FIELDS[i])).setText("" + points[i]);
    }

    private static void round(PlayGame game, int... points) {
        type(game, points);
        game.findViewById(R.id.submitButton).performClick();
        idle();
    }

    private static String totals(PlayGame game) {
        return text(game, R.id.totalPoints1) + text(game, R.id.totalPoints2) + text(game, R.id.totalPoints3) + text(game, R.id.totalPoints4);
    }

    /** Five rounds: Bob lands on exactly 100 in the fourth, Dave passes 100 in the fifth, Ann and Bob tie. */
    private static void playToTheEnd(PlayGame game) {
        // Ann takes all 26 three times, which charges each of the others 26: (0)(78)(78)(78).
        // Bob's 78 + 22 then lands on exactly 100 and drops to 0, while Dave reaches 82.
        for (int i = 0; i < 3; i++) round(game, 26, 0, 0, 0);
        round(game, 0, 22, 0, 4);
        assertEquals("(0)(0)(78)(82)", totals(game));
        // Carl takes all 26, so Ann and Bob get 26, Carl stays at 78 and Dave reaches 108, which
        // is past 100, so the game ends.
        round(game, 0, 0, 26, 0);
    }

    private static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void countsARoundOfTwentySix() {
        PlayGame game = startGame();
        assertEquals("Ann", text(game, R.id.player1));
        assertEquals("Dave", text(game, R.id.player4));
        type(game, 10);
        // The remainder is 26 minus what is typed: 26 − 10 = 16. Below, 10 + 13 + 3 leaves 0.
        assertEquals("16", text(game, R.id.setRemainder));
        type(game, 10, 13, 3);
        assertEquals("0", text(game, R.id.setRemainder));

        game.findViewById(R.id.submitButton).performClick();

        assertEquals("(10)(13)(3)(0)", totals(game));
        assertEquals("26", text(game, R.id.setRemainder));
    }

    @Test
    public void aRoundNeedsTwentySixWithThirteenOrMoreForOne() {
        PlayGame game = startGame();
        round(game, 10, 10);
        // 10 + 10 is 6 short of 26. The next try sums to 26, but its highest value, 10, is under
        // 13. Neither round is counted.
        assertEquals("Total points is not equal to 26 \n6 more points must be distributed", snackbar(game.getWindow().getDecorView()));
        round(game, 10, 10, 6);
        assertEquals("One person must get at least 13 points", snackbar(game.getWindow().getDecorView()));
        assertEquals("(0)(0)(0)(0)", totals(game));

        round(game, 0, 26, 0, 0);
        assertEquals("(26)(0)(26)(26)", totals(game));
    }

    @Test
    public void passingOneHundredEndsTheGameWithThePlacesAndUndoRedoTheLastRound() {
        PlayGame game = startGame();
        playToTheEnd(game);

        assertEquals("(26)(26)(78)(108)", totals(game));
        assertFalse(game.findViewById(R.id.submitButton).isEnabled());
        // Ann and Bob tie at 26 and share first place.
        assertEquals("First place: Ann, Bob\nSecond place: Carl\nThird place: Dave",
                text(dialog().getWindow().getDecorView(), android.R.id.message));

        // Neutral undoes the fifth round, which brings back the round-four totals and turns submit
        // on again.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("(0)(0)(78)(82)", totals(game));
        assertTrue(game.findViewById(R.id.submitButton).isEnabled());
        assertFalse(game.findViewById(R.id.undoButton).isEnabled());
        // Redo replays the fifth round, so the end dialog shows again.
        game.findViewById(R.id.redoButton).performClick();
        assertEquals("(26)(26)(78)(108)", totals(game));
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_NEGATIVE);

        game.findViewById(R.id.undoButton).performClick();
        // Clear all asks first. The negative answer keeps the totals, and the positive answer sets
        // all four to zero.
        game.findViewById(R.id.clearAllButton).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("(0)(0)(78)(82)", totals(game));
        game.findViewById(R.id.clearAllButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("(0)(0)(0)(0)", totals(game));
    }

    @Test
    public void backAndUpAskBeforeQuitting() {
        PlayGame game = startGame();
        // Back and the action bar's home button both ask first, and only the positive answer
        // finishes the activity.
        game.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());

        shadowOf(game).clickMenuItem(android.R.id.home);
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void continuingSavesTheGameToThePlayersWithAnAccount() {
        PlayGame game = startGame();
        playToTheEnd(game);

        press(DialogInterface.BUTTON_POSITIVE);

        User ann = readUser(me.getUid());
        assertEquals(1, ann.getRanked1());
        assertEquals(26, ann.getTotalPoints());
        assertEquals(1, ann.getQueenOfSpades());
        assertEquals(0, ann.getAmountOf100());
        User bob = readUser("b");
        // Bob's record is added to, not replaced. 66 is the 40 given in startGame plus his final
        // 26, his landing on exactly 100 is counted, and his PIN stays.
        assertEquals(2, bob.getRanked1());
        assertEquals(66, bob.getTotalPoints());
        assertEquals(7, bob.getQueenOfSpades());
        assertEquals(1, bob.getAmountOf100());
        assertEquals(4321, bob.getPin());
    }

    @Test
    public void offlineTheGameIsSavedOnlyOnRetry() {
        PlayGame game = startGame();
        playToTheEnd(game);
        setOnline(false);

        press(DialogInterface.BUTTON_POSITIVE);
        // Offline, continuing shows No internet instead of saving. Its negative button, tried
        // again while still offline, shows the same dialog again and writes nothing.
        assertEquals("No internet", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("No internet", shadowOf(dialog()).getTitle().toString());
        assertEquals(0, readUser(me.getUid()).getRanked1());

        setOnline(true);
        // Back online, the same button saves the game.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, readUser(me.getUid()).getRanked1());
    }
}
