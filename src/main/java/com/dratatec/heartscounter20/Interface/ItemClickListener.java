/*
 * Callback for a tapped item, its position and long-press flag.
 */
package com.dratatec.heartscounter20.Interface;

import android.view.View;

public interface ItemClickListener{
    void onClick(View view, int position, boolean isLongClick);
}
