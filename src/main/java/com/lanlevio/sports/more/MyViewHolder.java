/*
 * Caches an ImageView and a title TextView looked up once from a RecyclerView item layout, so
 * binding code can reuse them.
 */
package com.lanlevio.sports.more;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.sports.R;

class MyViewHolder extends RecyclerView.ViewHolder {

    ImageView imageView;
    TextView title_tv;

    MyViewHolder(View view) {
        super(view);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        title_tv = (TextView) view.findViewById(R.id.title_tv);
    }

}
