/*
 * Queries MediaStore once in onCreate for image paths, then shows them in a three-column grid
 * whose adapter reads picturePaths directly. Each cell loads its thumbnail through ImageLoader
 * and, when tapped, calls pickPicture, which hands the path back to the caller and finishes.
 */
package com.calrenor.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrenor.base.entity.ImageTarget;
import com.calrenor.base.utils.ImageLoader;
import com.calrenor.base.widget.GridDividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images, newest first. A tap returns the image's file path in the
 * "bitmaps" extra with RESULT_OK; leaving without a pick returns nothing (RESULT_CANCELED).
 */
public class PictureListActivity extends BaseActivity {

    /**
     * Column count; it also divides the screen width for the thumbnail size and is passed to
     * ImageLoader.getInstance.
     */
    private static final int SPAN_COUNT = 3;

    /**
     * Replaced by the query result in onCreate before the adapter is created, so the adapter never
     * sees this initial empty list.
     */
    List<String> picturePaths = new ArrayList<String>();
    RecyclerView recyclerView;
    PictureListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_picture_list);
        setHeaderIcons(R.drawable.sdk_common_head_sysback, 0, null);
        setTitle(getString(R.string.sdk_picture_list_title));

        picturePaths = loadPicturePaths();
        recyclerView = (RecyclerView) findViewById(R.id.sdk_picture_list_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        recyclerView.addItemDecoration(new GridDividerDecoration(this, SPAN_COUNT,
                R.color.sdk_picture_list_divider, 2));
        adapter = new PictureListAdapter();
        recyclerView.setAdapter(adapter);
    }

    /** File paths of the images in MediaStore, newest first. */
    private List<String> loadPicturePaths() {
        List<String> paths = new ArrayList<String>();
        // Only the DATA column is read, sorted by DATE_MODIFIED descending, so the newest image is
        // at index 0.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
        // A null cursor leaves the list empty, so the grid shows no cells.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped so every entry can be loaded and returned.
                if (path != null) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        return paths;
    }

    void pickPicture(String path) {
        Intent data = new Intent();
        // The caller reads the path as a String from the "bitmaps" extra.
        data.putExtra("bitmaps", path);
        setResult(RESULT_OK, data);
        finish();
    }

    class PictureListAdapter extends RecyclerView.Adapter<PictureViewHolder> {

        @Override
        public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PictureListActivity.this)
                    .inflate(R.layout.sdk_picture_list_item, parent, false);
            return new PictureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PictureViewHolder holder, int position) {
            // Final because the click listener below captures it.
            final String path = picturePaths.get(position);
            // Thumbnails are decoded at a third of the screen width, off the UI thread.
            int size = getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
            // Clears the image left over from the recycled holder so an old picture does not show
            // while the new one loads. Example: on a 1080-pixel-wide screen, each thumbnail is
            // requested at 360 by 360.
            holder.imageView.setImageDrawable(null);
            ImageLoader.getInstance(SPAN_COUNT, ImageLoader.Type.LIFO).displayImage(path,
                    holder.imageView, new ImageTarget(size, size, 0, false, false, false));
            // Set on every bind because holders are reused for other positions and must pick the
            // path bound now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickPicture(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return picturePaths.size();
        }
    }

    /**
     * Keeps the looked-up ImageView so binding needs no findViewById per cell.
     */
    static class PictureViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        PictureViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.sdk_picture_list_item_img);
        }
    }
}
