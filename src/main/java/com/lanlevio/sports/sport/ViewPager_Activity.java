/*
 * Full-screen pager of zoomable images whose URLs and starting index come from static fields that
 * the caller sets before launch. A counter label shows the 1-based page out of the total and
 * updates on each page change. Each page builds its own image view, zoom attacher and loader, and
 * tapping an image closes the activity with result code 100.
 */
package com.lanlevio.sports.sport;

import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.ImageTask;
import in.srain.cube.image.iface.ImageLoadHandler;

import java.util.List;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPager_Activity extends ZMBase_Activity {

	/**
	 * Must be non-null before onCreate, since both the counter and the adapter's count read its
	 * size.
	 */
	public static List<String> imageUrlList;

	/**
	 * A zero-based start page; with currentItem 2 and five URLs the label reads "3/5".
	 */
	public static int currentItem;
	
	private HackyViewPager mViewPager;
	private TextView index_tw;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.viewpager_layout);

		index_tw = (TextView) findViewById(R.id.index_tw);
		index_tw.setText((currentItem+1)+"/"+imageUrlList.size());

		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		
		mViewPager.setAdapter(new SamplePagerAdapter());
		mViewPager.setCurrentItem(currentItem);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				index_tw.setText((position+1)+"/"+imageUrlList.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	/**
	 * Static, so it reads the static URL list directly and holds no reference to the activity.
	 */
	static class SamplePagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return imageUrlList.size();
		}

		@Override
		public View instantiateItem(final ViewGroup container, int position) {
			CubeImageView imageView = new CubeImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The attacher adds pinch-zoom to this page's view; the load handler below keeps a
			// reference to it.
			final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
			// Any tap on the photo sets result 100 and finishes, using the container's context as
			// the activity.
			mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){

				@Override
				public void onPhotoTap(View view, float x, float y) {
					Intent aIntent = new Intent();
					((Activity) container.getContext()).setResult(100, aIntent);
					((Activity) container.getContext()).finish();
				}

			});
			ImageLoader imageLoader = ImageLoaderFactory.create(container.getContext());
			imageLoader.setImageLoadHandler(new ImageLoadHandler(){

				@Override
				public void onLoading(ImageTask imageTask, CubeImageView cubeImageView) {
					cubeImageView.setImageResource(R.drawable.default_img);
				}

				@Override
				public void onLoadFinish(ImageTask imageTask, CubeImageView cubeImageView, BitmapDrawable drawable) {
					cubeImageView.setImageDrawable(drawable);
					// The attacher recomputes its zoom bounds for the new drawable, which replaced
					// the placeholder set in onLoading.
					mAttacher.update();
				}

				@Override
				public void onLoadError(ImageTask imageTask, CubeImageView imageView, int errorCode) {
					imageView.setImageResource(R.drawable.default_img);
				}
				
			});
			imageView.loadImage(imageLoader, imageUrlList.get(position));
			
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops the page view that instantiateItem added, so each page's view lives only while
			// the pager keeps it.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;
		}

	}


}
