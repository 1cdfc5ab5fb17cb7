/*
 * Feeds a RecyclerView grid whose cells are built in code, with the items at index position - 1.
 * Clicks go to an optional DressItemActionListener. Images are fetched through one lazily created
 * Volley queue shared by all cells; each ImageView's tag holds the URL it last asked for, so late
 * responses for a recycled cell are dropped. After release, the next bind that needs an image
 * creates a fresh queue.
 */
package com.sysazo.ui.fragment.contents.dressup.management;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.dressup.model.DressItemListStoreModel;
import com.sysazo.ui.fragment.contents.dressup.model.DressItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 着せかえアイテムの一覧(グリッド).<br>
 * The first cell resets to the standard theme; each further cell shows one item's manage image
 * and name. release() cancels the image loads.
 */
public class DressItemAdapter extends RecyclerView.Adapter<DressItemAdapter.ViewHolder> {

    public interface DressItemActionListener {
        void onResetRequested();

        void onItemSelected(DressItemModel item);
    }

    private static final int VIEW_TYPE_RESET = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private final Context context;
    private final List<DressItemModel> items = new ArrayList<>();
    /**
     * May stay null; clicks then do nothing.
     */
    private DressItemActionListener actionListener;
    /**
     * Created on the first image load rather than in the constructor, and set back to null by
     * release.
     */
    private RequestQueue requestQueue;

    /**
     * @param store アイテム. nullは空
     */
    public DressItemAdapter(Context context, DressItemListStoreModel store) {
        this.context = context;
        // The items are copied into the adapter's own list, so later changes to store.list do not
        // show here.
        if (store != null && store.list != null) {
            items.addAll(store.list);
        }
    }

    public void setActionListener(DressItemActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * 画像の読み込みをやめる.
     */
    public void release() {
        if (requestQueue != null) {
            // The filter accepts every request, so all pending image loads are cancelled before
            // the queue stops.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(com.android.volley.Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the reset cell, so an empty store still shows one cell.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_RESET : VIEW_TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        // Sizes are given in dp and converted to pixels so cells keep the same physical size
        // across screen densities; the image area is 96 dp high.
        int padding = dp(4);
        cell.setPadding(padding, padding, padding, padding);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(96)));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(cell, image, name);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders are reused, so the image and tag are cleared first; otherwise a recycled cell
        // could show the previous item's picture, or a pending response for the old URL could
        // still land here.
        holder.image.setImageDrawable(null);
        holder.image.setTag(null);
        // The reset cell gets no image load, so its image stays empty.
        if (getItemViewType(position) == VIEW_TYPE_RESET) {
            holder.name.setText(R.string.dressup_reset);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onResetRequested();
                    }
                }
            });
            return;
        }
        // Shifted by one because position 0 is the reset cell, e.g. position 3 shows items.get(2).
        final DressItemModel item = items.get(position - 1);
        holder.name.setText(item.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemSelected(item);
                }
            }
        });
        loadImage(holder.image, item.manageImageUrl);
    }

    private void loadImage(final ImageView imageView, final String url) {
        // An item without a URL keeps the cleared image and null tag.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        // The tag is set before the request is queued so the check in the response compares
        // against this URL.
        imageView.setTag(url);
        // Max width and height of 0 keep the bitmap at its decoded size, RGB_565 uses two bytes
        // per pixel without alpha, and with no error listener a failed load leaves the image
        // empty.
        requestQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // The holder may have been reused for another item meanwhile.
                if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null));
    }

    private int dp(int value) {
        // e.g. dp(4) is 8 px at a display density of 2.0; the float result is truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View itemView, ImageView image, TextView name) {
            super(itemView);
            this.image = image;
            this.name = name;
        }
    }
}
