package com.dratatec.heartscounter20;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.heartscounter20.Model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Home screen showing the signed-in user's game statistics, kept per user in SharedPreferences so
 * they can still be shown offline.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private DatabaseReference mUsers;
    private FirebaseUser currentUser;

    // Stats on the screen of this activity.
    TextView setRankedFirst, setRankedSecond, setRankedThird, setRankedFourth;
    TextView setAmountOfGames, setWinRatio, setAveragePoints;
    TextView setAmount100, setAmountQueen;
    Button startGameButton;

    // Information about the signed in user in the drawer.
    TextView userNameView, userEmailView;
    ImageView userImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get current user of the app.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();

        // Database reference to all users.
        mUsers = FirebaseDatabase.getInstance().getReference("Users");

        // Set reference to all the stat views.
        setRankedFirst = findViewById(R.id.setRankedFirst);
        setRankedSecond = findViewById(R.id.setRankedSecond);
        setRankedThird = findViewById(R.id.setRankedThird);
        setRankedFourth = findViewById(R.id.setRankedFourth);
        setAmountOfGames = findViewById(R.id.setAmountOfGames);
        setWinRatio = findViewById(R.id.setWinRatio);
        setAveragePoints = findViewById(R.id.setAveragePointGame);
        setAmount100 = findViewById(R.id.setExactlyHundred);
        setAmountQueen = findViewById(R.id.setNumberQueens);
        startGameButton = findViewById(R.id.startGameButton);

        // Drawer is the menu on the left of the application.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's menu icon to whether the drawer is open or closed.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The information in the header of the drawer.
        View headerView = navigationView.getHeaderView(0);
        userNameView = headerView.findViewById(R.id.userNameDrawer);
        userEmailView = headerView.findViewById(R.id.userEmailDrawer);
        userImageView = headerView.findViewById(R.id.imageViewDrawer);
        // SignIn when you click on the profile picture.
        userImageView.setOnClickListener(view -> startActivity(new Intent(MainActivity.this, GoogleSignIn.class)));

        // Start a game when you click on the start game button.
        startGameButton.setOnClickListener(view -> {
            // If a user is signed in.
            if (currentUser != null)
                startActivity(new Intent(MainActivity.this, PrepareGame.class));
            // If no user is signed in, send to sign-in page.
            else startActivity(new Intent(MainActivity.this, GoogleSignIn.class));
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If there is an Internet connection, update the statistics.
        if (isNetworkAvailable()) {
            // Reads the whole Users node once rather than listening for changes, so the stats
            // refresh each time the activity starts.
            mUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Without a signed in user there are no statistics to load.
                    if (currentUser == null) return;
                    User user = dataSnapshot.child(currentUser.getUid()).getValue(User.class);
                    updateStats(user);
                }

                @Override
                public void onCancelled(DatabaseError error) { }
            });
        // If there is no connection and user signed in, set the stats from local database to screen.
        } else if (currentUser != null) setStats();

        // If a user is signed in, update drawer information.
        if (currentUser != null) updateDrawer();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            // If drawer is open, first close the drawer.
            drawer.closeDrawer(GravityCompat.START);
        } else finishAffinity();
    }

    @SuppressLint("SetTextI18n")
    private void setStats() {
        // Load the statistics from local database to screen.
        SharedPreferences sp = getSharedPreferences(currentUser.getUid(), Context.MODE_PRIVATE);
        setRankedFirst.setText(Integer.toString(sp.getInt("ranked1", 0)));
        setRankedSecond.setText(Integer.toString(sp.getInt("ranked2", 0)));
        setRankedThird.setText(Integer.toString(sp.getInt("ranked3", 0)));
        setRankedFourth.setText(Integer.toString(sp.getInt("ranked4", 0)));
        // Each finished game adds exactly one placement, so the four rank counts add up to the
        // number of games played, e.g. 3+4+2+3 = 12.
        int amountOfGames = sp.getInt("ranked1", 0) + sp.getInt("ranked2", 0) + sp.getInt("ranked3", 0) + sp.getInt("ranked4", 0);
        setAmountOfGames.setText(Integer.toString(amountOfGames));
        double winRatio = 0;
        // Make sure there are no divisions by 0.
        if (amountOfGames != 0) winRatio = (double) sp.getInt("ranked1", 0) / (double) amountOfGames;
        // Round the winRatio up, displaying at most 2 decimals.
        DecimalFormat df = new DecimalFormat("#.##");
        // CEILING rounds up, so 1 win in 3 games (0.333...) shows as 0.34, never 0.33.
        df.setRoundingMode(RoundingMode.CEILING);
        setWinRatio.setText(df.format(winRatio));
        int averagePoints = 0;
        // Integer division drops the remainder, e.g. 250 points over 12 games shows 20.
        if (amountOfGames != 0) averagePoints = sp.getInt("totalPoints", 0) / amountOfGames;
        setAveragePoints.setText(Integer.toString(averagePoints));
        setAmount100.setText(Integer.toString(sp.getInt("amountOf100", 0)));
        setAmountQueen.setText(Integer.toString(sp.getInt("queenOfSpades", 0)));
    }

    private void updateDrawer() {
        // Show the name, e-mail and picture of the signed in user.
        userNameView.setText(currentUser.getDisplayName());
        userEmailView.setText(currentUser.getEmail());

        // Without a photo URL the layout's default image stays in place.
        if (currentUser.getPhotoUrl() != null)
            Picasso.with(this)
                    .load(currentUser.getPhotoUrl())
                    .into(userImageView);
    }

    private void updateStats(User user) {
        // Store the statistics from the Firebase Database locally.
        SharedPreferences stats = getSharedPreferences(currentUser.getUid(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = stats.edit();
        editor.putInt("ranked1", user.getRanked1());
        editor.putInt("ranked2", user.getRanked2());
        editor.putInt("ranked3", user.getRanked3());
        editor.putInt("ranked4", user.getRanked4());
        editor.putInt("amountOf100", user.getAmountOf100());
        editor.putInt("queenOfSpades", user.getQueenOfSpades());
        editor.putInt("totalPoints", user.getTotalPoints());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so setStats below already reads the new values.
        editor.apply();

        // Show the new statistics on the screen.
        setStats();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.user_sign_in) {
            // Start sign in process.
            startActivity(new Intent(MainActivity.this, GoogleSignIn.class));

        } else if (id == R.id.view_friends) {
            // If there is no current user, go to sign in menu.
            if (currentUser != null) startActivity(new Intent(MainActivity.this, ViewFriends.class));
            else startActivity(new Intent(MainActivity.this, GoogleSignIn.class));

        } else if (id == R.id.add_friend) {
            // If there is no current user, go to sign in menu.
            if (currentUser != null) startActivity(new Intent(MainActivity.this, AddFriend.class));
            else startActivity(new Intent(MainActivity.this, GoogleSignIn.class));

        } else if (id == R.id.nav_share) {
            share();

        } else if (id == R.id.nav_mail) {
            mailUs();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as the selected one; the drawer is closed whichever
        // item was chosen.
        return true;
    }

    private void share() {
        // Opens share menu where user can choose how and to whom they want to share with.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check out these apps! " + "https://play.google.com/store/search?q=examplepublisher");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    private void mailUs() {
        // Opens up a mail program.
        Intent myIntent = new Intent(Intent.ACTION_SENDTO);
        myIntent.setType("message/rfc822");
        // The mailto: data restricts the targets to apps that handle mail addresses.
        myIntent.setData(Uri.parse("mailto:"));
        myIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based.
        myIntent.putExtra(Intent.EXTRA_SUBJECT, "Hearts Counter 2.0, date: " + c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        try {
            // The chooser lets the user pick a mail app each time; if nothing can handle it, a
            // Snackbar explains why.
            startActivity(Intent.createChooser(myIntent, "Choose which app you want to use"));
        } catch (ActivityNotFoundException e) {
            Snackbar.make(getWindow().getDecorView().findFocus(), "There is no app to support this option installed on your device", Snackbar.LENGTH_LONG).show();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        // getSystemService may return null, and getActiveNetworkInfo returns null when no network
        // is active, e.g. in airplane mode.
        if (connectivityManager != null) activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Needs both an active network and a connected state.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
