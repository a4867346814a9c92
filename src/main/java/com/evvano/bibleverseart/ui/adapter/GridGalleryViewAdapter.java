/*
 * ArrayAdapter of gallery thumbnails. getView reuses or inflates grid_gallery_item, keeps a
 * ViewHolder in the view's tag, and has Glide load each model's thumb URL with center crop, a
 * spinner placeholder and a blank error image.
 */
package com.evvano.bibleverseart.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.evvano.bibleverseart.R;
import com.evvano.bibleverseart.model.BackgroundModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class GridGalleryViewAdapter extends ArrayAdapter<BackgroundModel> {

	public final Activity           activity;
    /**
     * Static, so each new adapter replaces the inflater used by every instance.
     */
    public static LayoutInflater inflater;
    public final RequestOptions requestOptions;
    
	public GridGalleryViewAdapter(Activity context, int textViewResourceId, List<BackgroundModel> objects) {
		super(context, textViewResourceId, objects);
		this.activity = context;
        // textViewResourceId goes only to the superclass; getView always inflates
        // grid_gallery_item itself.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final BackgroundModel model = getItem(position);
		
		if (convertView == null) {			
			convertView = inflater.inflate(R.layout.grid_gallery_item, parent, false);
			// One holder is created per inflated view and recovered from the tag when that view is
			// recycled.
			convertView.setTag(new ViewHolder(convertView));
		}
		

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// The image view is looked up lazily, the first time the holder is used.
		if (holder.imageView == null) {
			holder.imageView = holder.view.findViewById(R.id.img);
		}
		
		// Tags the image with its URL, marking which thumbnail the recycled view now shows.
		holder.imageView.setTag(model.thumb);
		
		
		final String url	= model.thumb;		
        

		RequestBuilder<Drawable> requestBuilder =Glide.with(activity)
								.load(url)
								.apply(requestOptions);
		
		
		if (holder.imageView == null) {
			holder.imageView = holder.view.findViewById(R.id.img);
		}
		
		// Loading into a recycled view replaces any earlier Glide request for that same view.
		requestBuilder.into(holder.imageView);
		
		return convertView;
	}
	
	public final class ViewHolder {		
		public ImageView imageView = null;
		public final View view;
				
		 public ViewHolder(View view) {
			this.view =  view;	
		}
		
	}

}
