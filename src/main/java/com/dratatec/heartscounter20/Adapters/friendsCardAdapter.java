/*
 * Shows a list of Friend entries as cards from the card_friend layout. Tapping a card first checks
 * for an active, connected network. If there is one, it opens the FriendStats screen with that
 * friend's uid under the extra key "friendUid". Otherwise it shows a short toast asking the user
 * to connect. The adapter reads the caller's list directly, and the stored context is replaced on
 * each click.
 */
package com.dratatec.heartscounter20.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dratatec.heartscounter20.FriendStats;
import com.dratatec.heartscounter20.Model.Friend;
import com.dratatec.heartscounter20.R;

import java.util.ArrayList;
import java.util.List;

public class friendsCardAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private List<Friend> mFriends = new ArrayList<>();
    private Context mContext;

    public friendsCardAdapter(Context context,List<Friend> friends) {
        mFriends = friends;
        mContext = context;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_friend, parent, false);
        return new RecyclerViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        holder.userEmail.setText(mFriends.get(position).getUserName());

        holder.setItemClickListener((view, position1, isLongClick) -> {
            // Switches to the clicked view's context, so the check, intent and toast all use the
            // context the card is attached to.
            mContext = view.getContext();
            if (isNetworkAvailable(mContext)) {
                Intent myIntent = new Intent(mContext, FriendStats.class);
                // The friend is looked up by the click-time position, so a list that changed after
                // binding still resolves to the tapped row.
                myIntent.putExtra("friendUid", mFriends.get(position1).getUserUid());
                mContext.startActivity(myIntent);
            } else {
                Toast.makeText(mContext, "Please connect to the internet", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mFriends.size();
    }

    /**
     * Returns false in three cases: the connectivity service is unavailable, there is no active
     * network, or the active network is not connected.
     */
    private boolean isNetworkAvailable(Context myContext) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
