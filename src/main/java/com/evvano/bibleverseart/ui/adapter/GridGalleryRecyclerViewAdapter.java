/*
 * Shows gallery thumbnails in a RecyclerView. Each item inflates grid_gallery_item, and Glide
 * loads the model's thumb into its image with a center crop, a spinning progress placeholder and a
 * blank image on error. A click on the image reports the bound position and model to the
 * registered listener.
 */
package com.evvano.bibleverseart.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.model.BackgroundModel;
import com.evvano.bibleverseart.ui.activity.ImageGalleryActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class GridGalleryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	public final LayoutInflater inflater;
    /**
     * Built once in the constructor and shared by every bind, including the same placeholder
     * drawable instance.
     */
    public final RequestOptions	requestOptions;
    public final ImageGalleryActivity       activity;
    
    public OnItemClickListener itemClickListener;
	/**
	 * May be null, in which case getItemCount reports zero; it holds the list passed in, not a
	 * copy.
	 */
	public List<BackgroundModel> models = null;
	
	public interface OnItemClickListener {
		
		void onItemClick(int position, BackgroundModel models);
		
	}
	    
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public static class MyViewHolder extends RecyclerView.ViewHolder {
		
		public ImageView imageView =null;

		public MyViewHolder(View itemView) {
			super(itemView);
			
			imageView = itemView.findViewById(R.id.img);
		}
	}
	
	public GridGalleryRecyclerViewAdapter(ImageGalleryActivity context, List<BackgroundModel>  list) {

		activity = context;
		inflater = LayoutInflater.from(context);
        
		models = list;

        // The spinner is started here so it animates while Glide is loading.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();

        requestOptions = RequestOptions
        		.centerCropTransform()
        		.placeholder(circularProgressDrawable)
        		.error(R.drawable.blank)
        		.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

	public int getItemCount() {
		if (models == null) {
			return 0;
		}
		
		return models.size();
	}

	public int getItemViewType(int position) {
	    // Only one view type exists, which is why onCreateViewHolder ignores viewType.
	    return 0;
	}

	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Fetched before the type check so the click handler can capture it. The position is
		// captured too, so clicks report the position at bind time.
		final BackgroundModel model = this.models.get(position);

		if (holder instanceof MyViewHolder) {
			MyViewHolder myHolder = (MyViewHolder) holder;

			Glide.with(activity)
			.load(model.thumb)
			.apply(requestOptions)
			.into(myHolder.imageView);

			View.OnClickListener onClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks do nothing until setOnItemClickListener has been called.
					if (itemClickListener != null) {
						if (model != null) {
							itemClickListener.onItemClick(position, model);
						}
					}
				}
			};

			myHolder.imageView.setOnClickListener(onClick);
		}
	}

	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View layoutView = this.inflater.inflate(R.layout.grid_gallery_item, parent, false);
		return new MyViewHolder(layoutView);
	}

}
