/*
 * Feeds a RecyclerView grid of image cards from a list of ImageModel, loading each card's picture
 * with Glide and toggling a badge. Each item uses the same layout, whose resource id doubles as
 * the view type, so onCreateViewHolder inflates whatever getItemViewType returns. Taps on the
 * image go to the supplied ItemClickListener with the adapter position. The list is held by
 * reference, so its size decides the item count.
 */
package com.zalvavik.zalvavik.module.home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalvavik.zalvavik.base.BaseActivity;
import com.zalvavik.zalvavik.module.home.model.ImageModel;
import com.zalvavik.zalvavik.utils.ItemClickListener;
import com.zalvavik.zalvavik.utils.PreferenceKeeper;

import java.util.List;

public class AdapterCategoryImages extends RecyclerView.Adapter<AdapterCategoryImages.CustomViewHolder> {

    private BaseActivity mContext;
    private ItemClickListener itemClickListener;
    private List<ImageModel> imagesList;
    private int accessTo;

    public AdapterCategoryImages(BaseActivity context, List<ImageModel> images, ItemClickListener itemClickListener, int accessTo) {
        this.mContext = context;
        this.imagesList = images;
        this.accessTo = accessTo;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id from getItemViewType, so no separate type-to-layout
        // mapping is needed.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new CustomViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(AdapterCategoryImages.CustomViewHolder holder, final int position) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.placeholder);
        options.error(R.drawable.placeholder);

        // The thumbnail wins when present; the full image is the fallback, and the placeholder
        // drawable covers both loading and load errors.
        if (!TextUtils.isEmpty(imagesList.get(position).getImage_thumbnail())) {
            Glide.with(mContext).setDefaultRequestOptions(options).load(imagesList.get(position).getImage_thumbnail()).into(holder.ivCategory);
        } else if (!TextUtils.isEmpty(imagesList.get(position).getImage())) {
            Glide.with(mContext).setDefaultRequestOptions(options).load(imagesList.get(position).getImage()).into(holder.ivCategory);
        } else {
            // Clearing matters because holders are recycled: without it, a row with no image could
            // keep showing the previous row's picture.
            Glide.with(mContext).clear(holder.ivCategory);
        }
        // The badge appears only when both values equal the numbers checked here; every other
        // combination hides it, which also resets recycled holders.
        if (accessTo == 2 && PreferenceKeeper.Companion.getInstance().getUserSubscription() == 1) {
            holder.ivPro.setVisibility(View.VISIBLE);
        } else {
            holder.ivPro.setVisibility(View.GONE);
        }

        holder.ivCategory.setOnClickListener(v -> {
            // Reports the position captured at bind time.
            itemClickListener.onItemClickListener(v, position);
        });
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.inflater_images_staggered_grid;
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCategory;
        ImageView ivPro;
        CardView cvMain;

        CustomViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            ivCategory = itemView.findViewById(R.id.iv_images);
            ivPro = itemView.findViewById(R.id.iv_pro);
        }
    }
}
