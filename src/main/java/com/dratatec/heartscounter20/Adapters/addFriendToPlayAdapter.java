/*
 * Shows a list of Friend entries as cards from the card_friend layout and hands every tap to the
 * listener given at construction. The adapter keeps the caller's list itself rather than a copy,
 * so the item count follows that list's size. Each bound card shows the friend's user name, and
 * its click callback passes the view, position and long-press flag straight through.
 */
package com.dratatec.heartscounter20.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratatec.heartscounter20.Interface.ItemClickListener;
import com.dratatec.heartscounter20.Model.Friend;
import com.dratatec.heartscounter20.R;

import java.util.ArrayList;
import java.util.List;

public class addFriendToPlayAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private List<Friend> mFriends = new ArrayList<>();
    private ItemClickListener mItemClickListener;

    public addFriendToPlayAdapter(List<Friend> friends, ItemClickListener itemClickListener) {
        this.mFriends = friends;
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_friend, parent, false);
        return new RecyclerViewHolder(cardView);

    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // The user name goes into the holder's view named userEmail.
        holder.userEmail.setText(mFriends.get(position).getUserName());

        // The position forwarded is the one the holder reports at click time, not the position
        // captured while binding.
        holder.setItemClickListener((view, position1, isLongClick) -> mItemClickListener.onClick(view,position1,isLongClick));

    }
    @Override
    public int getItemCount() {
        return mFriends.size();
    }
}
