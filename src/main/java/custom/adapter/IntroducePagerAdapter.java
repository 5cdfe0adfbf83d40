/*
 * Feeds a ViewPager with one full-size image page per URL in the given list. Each image loads
 * through one shared cube ImageLoader, which shows the default_img drawable while loading. Pages
 * are built on demand in instantiateItem, and the page view itself is the key object; that is why
 * isViewFromObject compares by identity and destroyItem simply removes that view. Tapping a page
 * passes the whole URL list and the tapped index to ViewPager_Activity through its static fields,
 * then starts it for a result.
 */
package custom.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlevio.sports.R;
import com.lanlevio.sports.sport.ViewPager_Activity;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

import java.util.List;

public class IntroducePagerAdapter extends PagerAdapter {
	
	// 图片的url列表
	private List<String> imageSrcList;
	/**
	 * Created once per adapter and shared by every page, so all pages use the same loader and
	 * loading placeholder.
	 */
	private ImageLoader imageLoader;
	
	public IntroducePagerAdapter(final Activity context, List<String> imageList) {
		
		// 初始化图片列表
		imageSrcList = imageList;
                                                        
		// 初始化imageLoader
		imageLoader = ImageLoaderFactory.create(context);
        ((DefaultImageLoadHandler) imageLoader.getImageLoadHandler())
                .setLoadingResources(R.drawable.default_img);
	}

	@Override
	public int getCount() {
		return imageSrcList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/* 
	 * container：ViewPager，便于后面其他的操作
	 * position：要创建页面的位置
	 */
	@Override
	public Object instantiateItem(final ViewGroup container, final int position){
		
		// 创建一个图片视图
		CubeImageView imageView = new CubeImageView(container.getContext());
		
		// 图片显示方式
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// 加载图片
		imageView.loadImage(imageLoader, imageSrcList.get(position));
		
		// 添加点击事件
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到图片浏览界面
				ViewPager_Activity.imageUrlList = imageSrcList;
				// The tapped page index becomes the viewer's starting page. The container's
				// context is cast to Activity, so the ViewPager must be hosted in an Activity.
				ViewPager_Activity.currentItem = position;
				Intent aIntent = new Intent(container.getContext(), ViewPager_Activity.class);
				((Activity) container.getContext()).startActivityForResult(aIntent, 100);				
			}
		});
		
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((CubeImageView) object);
	}

}
