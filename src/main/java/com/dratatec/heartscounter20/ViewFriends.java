/*
 * Shows the signed-in user's friends as a name-sorted list of cards, or a no-friends message when
 * there are none. The list is built from a per-user preference cache that maps friend uids to
 * names. On each start the cached list is shown at once; when online, the user's record is read
 * once from the Users node in Firebase, the cache is replaced with its friends map and the list is
 * rebuilt. Without a connection or a readable record, the cached list stays on screen.
 */
package com.dratatec.heartscounter20;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dratatec.heartscounter20.Adapters.friendsCardAdapter;
import com.dratatec.heartscounter20.Model.Friend;
import com.dratatec.heartscounter20.Model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

public class ViewFriends extends AppCompatActivity {
    private FirebaseUser currentUser;
    private RecyclerView mFriendsRecyclerView;
    private TextView noFriendsTextView;
    /**
     * Rebuilt from scratch by setFriends on each call and handed to a fresh adapter.
     */
    private ArrayList<Friend> mFriendsList = new ArrayList<>();
    private DatabaseReference mUsers;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_friends);
        //Get current user's details
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
        mUsers = FirebaseDatabase.getInstance().getReference("Users");

        //Configure friend's card view
        mFriendsRecyclerView = findViewById(R.id.friendsRecyclerView);
        mFriendsRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mFriendsRecyclerView.setLayoutManager(layoutManager);
        noFriendsTextView = findViewById(R.id.noFriendsTextView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The database read finishes asynchronously, so setFriends first shows the cached friends
        // and runs again from the callback once the cache has been replaced.
        if(isNetworkAvailable()) {
            updateFriendsData();
        }
        setFriends();
    }

    private void updateFriendsData() {
        mUsers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User mUser = dataSnapshot.child(currentUser.getUid()).getValue(User.class);

                if(mUser != null) {
                    Map<String, String> friendMap = mUser.getFriends();

                    SharedPreferences.Editor friendsEditor = getSharedPreferences(currentUser.getUid() + "friends", MODE_PRIVATE).edit();
                    // Clearing before writing makes friends removed on the server leave the cache
                    // as well.
                    friendsEditor.clear();

                    for(Map.Entry<String, String> friendsElement : friendMap.entrySet()) {
                        friendsEditor.putString(friendsElement.getKey(), friendsElement.getValue());

                    }
                    friendsEditor.apply();
                    setFriends(); //update friends view if everything went fine.
                }
            }

            // A cancelled read leaves the cache and the displayed list unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void setFriends() {
        mFriendsList.clear();

        // The cache file is named by the current user's uid followed by "friends"; its values are
        // user names.
        Map<String, String> friendsMap = (Map<String, String>) getSharedPreferences(currentUser.getUid() + "friends", MODE_PRIVATE).getAll();

        for(Map.Entry<String, String> friend : friendsMap.entrySet()) {

            boolean stopFor = false;

            // Insertion sort ignoring case: each friend goes before the first listed name that
            // compares greater, otherwise at the end, so names that compare equal keep the map's
            // iteration order.
            for(int i = 0; (i < mFriendsList.size()) && !stopFor ; i++) {
                int alphabetOrder = (mFriendsList.get(i).getUserName()).compareToIgnoreCase(friend.getValue());
                if(alphabetOrder > 0) {
                    mFriendsList.add(i, new Friend(friend.getKey(), friend.getValue()));
                    stopFor = true;
                }
            }

            if(!stopFor) {
                mFriendsList.add(mFriendsList.size(), new Friend (friend.getKey(), friend.getValue()));
            }

        }

        //change view in the scenario that currentUser has no friends.
        if(mFriendsList.size() != 0) {
            noFriendsTextView.setVisibility(View.GONE);
            mFriendsRecyclerView.setVisibility(View.VISIBLE);
            mFriendsRecyclerView.setAdapter(new friendsCardAdapter(this, mFriendsList));
        } else {
            noFriendsTextView.setVisibility(View.VISIBLE);
            mFriendsRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * A missing ConnectivityManager and the absence of an active network both count as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
