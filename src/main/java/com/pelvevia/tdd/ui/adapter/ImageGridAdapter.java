/*
 * Shows a grid of picked LocalMedia images followed by a camera cell, and reports taps to an
 * OnImageActionListener set through setOnImageActionListener. getItemCount adds the camera cell
 * while showCamera is true. onBindViewHolder splits the positions into image cells, which load the
 * picture and show a delete button, and the cell after the last image, which shows the camera
 * icon. The adapter keeps a reference to the caller's list and does not modify it itself.
 */
package com.pelvevia.tdd.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.util.ImageLoader2;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnImageActionListener listener;
    private boolean showCamera = true;
    private boolean enabled = true;
    private List<LocalMedia> images;

    public ImageGridAdapter(Context context, List<LocalMedia> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        // One extra cell for the camera button.
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // With 3 images and showCamera true there are 4 cells: positions 0 to 2 are images with
        // delete buttons and position 3 is the camera. All binding happens inside the showCamera
        // branch.
        final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        if (showCamera) {
            if (position < images.size()) {
                ImageLoader2.loadImage(context, images.get(position).getPath(), R.color.line_2, imageViewHolder.image);
                imageViewHolder.deleteButton.setVisibility(View.VISIBLE);
                imageViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // position is the value captured at bind time, so it indexes the
                            // images list as it was when this cell was bound.
                            listener.onDeleteClick(position);
                        }
                    }
                });
            } else {
                imageViewHolder.image.setImageResource(R.mipmap.ic_camera);
                imageViewHolder.deleteButton.setVisibility(View.GONE);
            }

            // Taps are dropped while no listener is set; otherwise positions below the image count
            // report onItemClick and the camera cell reports onCameraClick.
            imageViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (position < images.size()) {
                            listener.onItemClick(position);
                        } else {
                            listener.onCameraClick();
                        }
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All cells use one layout; onBindViewHolder decides whether a cell shows an image or the
        // camera.
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
        return new ImageViewHolder(view);
    }

    public void setOnImageActionListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    public interface OnImageActionListener {
        void onItemClick(int position);
        void onDeleteClick(int position);
        void onCameraClick();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageButton deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }
    }
}
