/*
 * Shows a grid or list of photos from a list of image addresses, using a plain
 * RecyclerView.Adapter. onCreateViewHolder inflates one item_photo view per holder.
 * onBindViewHolder loads the address at that position into the holder's image, with a camera icon
 * as the placeholder.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.util.ImageLoader2;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter{
    private Context         context;
    /**
     * The list passed to the constructor is stored as is. getItemCount reads its size on every
     * call, so it must not be null.
     */
    private List<String>    photos;

    public PhotoAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos  = photos;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id, so ids follow positions rather than the photos
        // themselves.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because onCreateViewHolder only ever creates PhotoHolder instances.
        PhotoHolder    photoHolder = (PhotoHolder)holder;
        ImageLoader2.loadImage(context, photos.get(position), R.mipmap.ic_camera, photoHolder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false inflates the view with the parent's layout parameters but leaves attaching
        // it to the RecyclerView.
        View   view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new PhotoHolder(view);
    }

    class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView   imageView;

        public PhotoHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image_view);
        }
    }
}
