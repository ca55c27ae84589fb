/*
 * Feeds the banner pager one NetworkImageView per image entry, each loading its absolute URL
 * through the shared Volley ImageLoader. Pages are built in instantiateItem and removed in
 * destroyItem, and the view itself serves as the page key.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetra.finance.bean.ImageInfoEntity;
import com.evtetra.finance.tool.RequestManager;

import java.util.List;

/**
 * The banner's pages, one server image each.
 */
public class HomeImageVpAdapter extends PagerAdapter {

	private Context mContext;
	private List<ImageInfoEntity> mList;

	public HomeImageVpAdapter(Context mContext, List<ImageInfoEntity> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fresh view is made for each page rather than cached. Leaving a page drops its view,
		// and coming back requests the image through the loader again.
		NetworkImageView imageView = new NetworkImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageUrl(mList.get(position).getAbsoluteUrl(), RequestManager.getImageLoader());
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
