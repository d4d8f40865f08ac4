/*
 * Loads images from a URL into an ImageView through PEImageLoader and reacts to its listener
 * callbacks. The two short overloads forward to the six-argument version with no title and no
 * thumbnail flag. That version can hide the view while loading, and sets an optional title and
 * adjusts the width once the bitmap arrives. The three-argument version instead shows a fallback
 * drawable when loading fails or is cancelled.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadImageUtil {

	public void loadImage(String imageUrl, ImageView imageView, boolean hideImageWhileLoading) {
		loadImage(imageUrl, imageView, null, null, false, hideImageWhileLoading);
	}

	public void loadImage(String imageUrl, ImageView imageView) {
		loadImage(imageUrl, imageView, null, null, false, false);
	}

	/**
	 * Load an image into the view and set the title once loading is complete.
	 * Hides the view if the url is empty.
	 */
	public void loadImage(String imageUrl, ImageView imageView, TextView textImagetitle, String imageTitle, boolean isThumbnail, boolean hideImageWhileLoading) {
		if (!TextUtils.isEmpty(imageUrl)) {
			// The view is made visible again only in onLoadingComplete below.
			if(hideImageWhileLoading){
				imageView.setVisibility(View.GONE);
			}
			PEImageLoader.getInstance().displayImage(imageUrl, imageView, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The title is set only after a successful load, and only when both a target
					// view and non-empty text are given.
					if (textImagetitle != null && !TextUtils.isEmpty(imageTitle)) {
						textImagetitle.setText(imageTitle);
					}

					ScreenHelper.ImageSize imageSize = ScreenHelper.getImageSize(loadedImage, isThumbnail);

					// Only the width is changed, and only for portrait images; other images keep
					// the existing layout width.
					if(imageSize.isPortraitMode()){
						imageView.getLayoutParams().width = imageSize.getPortraitWidth();
					}

					if(hideImageWhileLoading){
						imageView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		} else {
			imageView.setVisibility(View.GONE);
		}

	}

	public void loadImage(String imageUrl, final ImageView imageView, final Drawable fallbackImage) {
		if (!TextUtils.isEmpty(imageUrl)) {
			PEImageLoader.getInstance().displayImage(imageUrl, imageView, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (fallbackImage != null) {
						imageView.setImageDrawable(fallbackImage);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					if (fallbackImage != null) {
						imageView.setImageDrawable(fallbackImage);
					}
				}
			});
		} else if (fallbackImage != null) {
			// An empty URL with a null fallback leaves the view as it is, unlike the six-argument
			// version, which hides it.
			imageView.setImageDrawable(fallbackImage);
		}
	}

}
