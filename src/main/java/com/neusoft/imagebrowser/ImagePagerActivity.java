/*
 * Shows a swipeable gallery whose starting intent supplies an array of image URLs, an optional
 * parallel array of titles and a start index; a ViewPager builds one page per URL. Each page loads
 * its image through the process-wide Universal Image Loader singleton, which onCreate initializes
 * with defaults only if nothing has yet, and the load callbacks show and hide that page's spinner.
 * The title bar follows the selected page through showTitle, and the back button finishes the
 * activity.
 */
package com.neusoft.imagebrowser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvaria.mzsl158746.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片浏览，左右滑动查看图片及其标题
 *
 */
public class ImagePagerActivity extends Activity {

	/**
	 * Intent extra keys: a caller must put the URL array, the start index and the title array
	 * under exactly these strings.
	 */
	private static final String IMAGES_URL = "com.neusoft.imagebrowser.IMAGES_URL";
	private static final String IMAGE_POSITION = "com.neusoft.imagebrowser.IMAGE_POSITION";
	private static final String IMAGE_TITLE = "com.neusoft.imagebrowser.IMAGE_TITLE";

	private String[] imageUrls;
	private String[] titles;
	private TextView text;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);

		// The URL array is required, since getCount reads its length; the title array may be
		// absent, which showTitle handles.
		imageUrls = getIntent().getStringArrayExtra(IMAGES_URL);
		titles = getIntent().getStringArrayExtra(IMAGE_TITLE);
		// Without an index the gallery opens on the first page.
		int position = getIntent().getIntExtra(IMAGE_POSITION, 0);

		// The loader is shared by the whole process, so an existing configuration from another
		// screen is kept and defaults are used only when none exists.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// Placeholders: ic_stub while loading, ic_empty for a null or empty URL, ic_error when
		// loading fails.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.build();

		text = (TextView) findViewById(R.id.text);
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// ViewPager skips onPageSelected when the requested page is already current (for example,
		// index 0 on a fresh pager), so the title is set explicitly.
		pager.setCurrentItem(position);
		showTitle(position);
	}

	/**
	 * 显示当前页的标题
	 */
	private void showTitle(int position) {
		// Missing or too few titles give an empty title instead of an exception; for example,
		// three URLs with two titles leave page 2 blank.
		text.setText(titles != null && position < titles.length ? titles[position] : "");
	}

	/**
	 * Pages are inflated when the pager asks for a position and removed when it drops them, so
	 * only the pages near the current one exist at once.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check
			// matches a view to its item.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching so that the page root, not the container, comes back; it
			// is added to the container below.
			View imageLayout = LayoutInflater.from(ImagePagerActivity.this)
					.inflate(R.layout.item_pager_image, container, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			// Each page has its own spinner, captured by that page's listener, so callbacks never
			// touch another page.
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// The load is asynchronous; the listener hides the spinner on both success and
			// failure, so it never stays visible after a finished load.
			ImageLoader.getInstance().displayImage(imageUrls[position], imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			container.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the page view that instantiateItem returned for this position.
			container.removeView((View) object);
		}
	}
}
