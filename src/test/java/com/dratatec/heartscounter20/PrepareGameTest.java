/*
 * Robolectric tests of the screen that picks the four players before a game. The signed-in user
 * holds place 1. Friends from the list join after their four-digit PIN is checked against their
 * database record online, and guests join by a typed name. Starting needs four players and keeps
 * each place's name and uid in playersName and playersUid, which PlayGame then reads.
 */
package com.dratatec.heartscounter20;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PrepareGameTest extends AppTest {

    /** Ann is signed in; her friends Bob (PIN 4321) and Carl (PIN 1111) are kept locally and in the database. */
    private PrepareGame open() {
        me = signIn("1001", "Ann");
        // Each record gives a name, a PIN and then uid and name pairs of friends. Ann's record
        // lists Bob and Carl, and each of theirs lists Ann.
        putUser(me.getUid(), user("Ann", 1234, "b", "Bob", "c", "Carl"));
        putUser("b", user("Bob", 4321, me.getUid(), "Ann"));
        putUser("c", user("Carl", 1111, me.getUid(), "Ann"));
        // The same friends are kept on the device under Ann's uid plus "friends", with each uid
        // mapped to a name.
        RuntimeEnvironment.getApplication().getSharedPreferences(me.getUid() + "friends", Context.MODE_PRIVATE)
                .edit().putString("b", "Bob").putString("c", "Carl").apply();
        return start(PrepareGame.class);
    }

    private static void create(PrepareGame screen, String name) {
        screen.findViewById(R.id.createButton).performClick();
        Dialog create = dialog();
        type(create, R.id.giveUserName, name);
        click(create, R.id.confirmButton);
    }

    /** Taps the friend at a place in the list and enters a PIN; gives the PIN dialog. */
    private static Dialog tapFriend(PrepareGame screen, int position, String pin) {
        card(screen.findViewById(R.id.friendsRecyclerView), position).performClick();
        Dialog getPin = dialog();
        type(getPin, R.id.givePin, pin);
        click(getPin, R.id.confirmButton);
        return getPin;
    }

    private static String keptName(String player) {
        // Gives an empty string when nothing is kept for that place.
        return RuntimeEnvironment.getApplication().getSharedPreferences("playersName", 0).getString(player, "");
    }

    @Test
    public void fourPlayersStartAGame() {
        PrepareGame screen = open();
        assertEquals("Ann", text(screen, R.id.player1));

        // The right PIN closes the dialog and puts Bob in place 2. He leaves the friend list, so
        // only Carl is left.
        assertFalse(tapFriend(screen, 0, "4321").isShowing());
        assertEquals("Bob", text(screen, R.id.player2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.card2).getVisibility());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.friendsRecyclerView)).getAdapter().getItemCount());
        create(screen, "Dave");
        screen.findViewById(R.id.startGameButton).performClick();
        // With three players, starting is refused and no activity is launched.
        assertEquals("You must be with four players to start a game!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(screen));
        create(screen, "Eve");
        assertEquals("Eve", text(screen, R.id.player4));

        screen.findViewById(R.id.startGameButton).performClick();
        assertEquals(PlayGame.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The guest Dave is kept at place 3 and Bob's uid b at place 2.
        assertEquals("Dave", keptName("3"));
        assertEquals("b", RuntimeEnvironment.getApplication().getSharedPreferences("playersUid", 0).getString("2", null));
    }

    @Test
    public void createsNamedPlayersUpToFourAndRemovesThemOnAsking() {
        PrepareGame screen = open();
        create(screen, "");
        assertEquals("Please enter a username", snackbar(dialog().findViewById(R.id.giveUserName)));
        // A name already taken, here the signed-in Ann's, is refused, and no card is added.
        create(screen, "Ann");
        assertEquals("Person already added!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.card2).getVisibility());
        // Dave, Eve and Finn take places 2 to 4, so after this neither a new name nor a friend can
        // be added.
        create(screen, "Dave");
        create(screen, "Eve");
        create(screen, "Finn");
        screen.findViewById(R.id.createButton).performClick();
        assertEquals("You can not play with more than four players!", ShadowToast.getTextOfLatestToast());
        card(screen.findViewById(R.id.friendsRecyclerView), 0).performClick();
        assertEquals("There are already four players selected!", ShadowToast.getTextOfLatestToast());

        // Tapping a player's card asks before removing them. Cancel keeps Eve, while confirm hides
        // card 3 and clears its kept name, and the next created player fills that gap.
        screen.findViewById(R.id.card3).performClick();
        click(dialog(), R.id.cancelButton);
        assertEquals("Eve", text(screen, R.id.player3));
        screen.findViewById(R.id.card3).performClick();
        click(dialog(), R.id.confirmButton);
        assertEquals(View.GONE, screen.findViewById(R.id.card3).getVisibility());
        assertEquals("", keptName("3"));
        create(screen, "Gus");
        assertEquals("Gus", text(screen, R.id.player3));

        screen.findViewById(R.id.infoButton).performClick();
        Dialog info = dialog();
        click(info, R.id.closeButton);
        assertFalse(info.isShowing());
    }

    @Test
    public void aFriendPlaysOnlyWithTheirPinOnline() {
        PrepareGame screen = open();
        // Three digits fail the length check. Ann's PIN 1234 is wrong for Bob, and even the right
        // PIN is refused offline.
        assertEquals("A pin must be four characters long", snackbar(tapFriend(screen, 0, "432").findViewById(R.id.givePin)));
        assertEquals("Wrong pin!", snackbar(tapFriend(screen, 0, "1234").findViewById(R.id.givePin)));
        setOnline(false);
        assertEquals("Please connect to the internet", snackbar(tapFriend(screen, 0, "4321").findViewById(R.id.givePin)));
        setOnline(true);
        // A guest named Bob keeps the friend Bob from joining: the PIN dialog stays open and place
        // 3 stays empty.
        create(screen, "Bob");
        assertTrue(tapFriend(screen, 0, "4321").isShowing());
        assertEquals("Person already added!", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.player3));
    }

    @Test
    public void keptPlayersComeBackUnlessNoLongerFriends() {
        PrepareGame screen = open();
        tapFriend(screen, 0, "4321");
        create(screen, "Dave");
        screen.finish();

        // Offline, the kept players come back as they were.
        setOnline(false);
        screen = start(PrepareGame.class);
        assertEquals("Bob", text(screen, R.id.player2));
        assertEquals("Dave", text(screen, R.id.player3));

        // Online, Ann's record no longer lists Bob, so he is dropped from place 2 and his kept
        // name is cleared, while the guest Dave keeps place 3.
        putUser(me.getUid(), user("Ann", 1234, "c", "Carl"));
        setOnline(true);
        screen = start(PrepareGame.class);
        assertEquals(View.GONE, screen.findViewById(R.id.card2).getVisibility());
        assertEquals("", keptName("2"));
        assertEquals("Dave", text(screen, R.id.player3));
    }
}
