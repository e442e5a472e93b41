package com.dratatec.heartscounter20;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as the launcher does, signs in through the sign-in screen with the
 * account given as -Daccount="Name <e-mail>", and prints what the home screen then shows. Run by
 * the README's start command; the test command leaves it out.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        String account = System.getProperty("account", "Ann Example <ann@mail.example>");
        String name = account.replaceAll("\\s*<.*", "");
        String email = account.replaceAll(".*<|>.*", "");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity home = start(MainActivity.class, launcher);
        home.findViewById(R.id.startGameButton).performClick();
        GoogleSignIn signIn = start(GoogleSignIn.class, nextStarted(home));
        // The account chooser is Play Services' part: the host hands back its answer.
        GoogleSignInTest.answer(signIn, Activity.RESULT_OK, chooserAnswer(email, name, email));
        home = start(MainActivity.class, nextStarted(signIn));

        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        System.out.println("Home screen of " + text(header, R.id.userNameDrawer) + " <" + text(header, R.id.userEmailDrawer) + ">");
        System.out.println("1st: " + text(home, R.id.setRankedFirst) + "  2nd: " + text(home, R.id.setRankedSecond)
                + "  3rd: " + text(home, R.id.setRankedThird) + "  4th: " + text(home, R.id.setRankedFourth));
        System.out.println("Games: " + text(home, R.id.setAmountOfGames) + "  Win ratio: " + text(home, R.id.setWinRatio)
                + "  Average points: " + text(home, R.id.setAveragePointGame));
        System.out.println("Hundreds: " + text(home, R.id.setExactlyHundred) + "  Queens of spades: " + text(home, R.id.setNumberQueens));
    }
}
