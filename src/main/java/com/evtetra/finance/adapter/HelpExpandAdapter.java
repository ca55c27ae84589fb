/*
 * Feeds an expandable help list in which each entry is a group showing its title and a single
 * child showing its content. A group row carries one arrow drawable when collapsed and another
 * when expanded. A child row first shows the raw content. A background thread then converts it
 * from HTML, downloading any referenced images, and posts the result back through a Handler that
 * replaces the text. Group and child positions both map to the same list entry.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.bean.HelpCentrBean;
import com.evtetra.finance.utils.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class HelpExpandAdapter extends BaseExpandableListAdapter {

	private List<HelpCentrBean.HelpCenterEntry> mList;
	private Context mContext;
	/**
	 * Shared holder fields are reassigned on every view call, so they refer only to the most
	 * recently bound row.
	 */
	private ViewHolder mViewHolderGroup, mViewHolderChild;
	private Drawable rightDrawable;
	private Drawable bottomDrawable;

	public HelpExpandAdapter(Context mContext, List<HelpCentrBean.HelpCenterEntry> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		// Bounds are set once here because setCompoundDrawables draws with the drawables' own
		// bounds; without them the arrows would not appear.
		rightDrawable = mContext.getResources().getDrawable(R.mipmap.right_arrows);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
		bottomDrawable = mContext.getResources().getDrawable(R.mipmap.bottom_arrows);
		bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(), bottomDrawable.getMinimumHeight());
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, which is the entry's content.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are the entry's hashCode and are reported as stable; a group and its child share the
		// same ID.
		return mList.get(groupPosition).hashCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mList.get(groupPosition).hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group, null);
			mViewHolderGroup = new ViewHolder();
			mViewHolderGroup.tv = (TextView) convertView.findViewById(R.id.group);
			convertView.setTag(mViewHolderGroup);
		} else {
			mViewHolderGroup = (ViewHolder) convertView.getTag();
		}
		// The arrow is rechosen on every bind, so a recycled group row cannot keep the wrong
		// state.
		if (isExpanded) {
			mViewHolderGroup.tv.setCompoundDrawables(null, null, bottomDrawable, null);
		} else {
			mViewHolderGroup.tv.setCompoundDrawables(null, null, rightDrawable, null);
		}
		HelpCentrBean.HelpCenterEntry entry = mList.get(groupPosition);
		mViewHolderGroup.tv.setText(entry.getTitle());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A fresh child layout is inflated on each call; convertView is not reused here.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_child, null);
		mViewHolderChild = new ViewHolder();
		mViewHolderChild.tv = (TextView) view.findViewById(R.id.content);
		view.setTag(mViewHolderGroup);
		HelpCentrBean.HelpCenterEntry entry = mList.get(groupPosition);
		final String content = entry.getContent();
		// Null or empty content skips the HTML pass and leaves whatever the setText below writes.
		if (!TextUtils.isEmpty(content)) {
			mViewHolderChild.tv.setMovementMethod(ScrollingMovementMethod.getInstance());
			// 设置点击事件
			mViewHolderChild.tv.setMovementMethod(LinkMovementMethod.getInstance());
			// keep this child's own view; the field is overwritten by later children
			final TextView contentTv = mViewHolderChild.tv;
			// Created inside getChildView, so handleMessage runs on that thread's looper, normally
			// the UI thread, where touching the TextView is allowed.
			final Handler mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// 0x101 is the tag the worker thread puts on the parsed result; other messages
					// are ignored.
					if (msg.what == 0x101) {
						contentTv.setText((CharSequence) msg.obj);
					}
					super.handleMessage(msg);
				}

			};
			// Html.fromHtml with remote images makes blocking network reads through the image
			// getter, so it runs off the calling thread; each call parses and downloads anew.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message message = Message.obtain();
					Html.ImageGetter imgGetter = new Html.ImageGetter() {

						public Drawable getDrawable(String source) {
							Drawable drawable = null;
							URL url;
							Log.i("source---?>>>" + source);
							try {
								url = new URL(source);
								Log.i("url---?>>>" + url);
								// try-with-resources closes the image stream whether decoding
								// succeeds or throws.
								try (InputStream in = url.openStream()) {
									drawable = Drawable.createFromStream(in, ""); // 获取网路图片,
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any failure to build or read the URL yields null for that image,
								// so parsing of the rest of the HTML continues.
								return null;
							}
							if (drawable == null) {
								return null;
							}
							// Intrinsic bounds give the image its natural size; without bounds the
							// drawable would not be drawn inside the text.
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
							Log.i("url---?>>>" + url);
							return drawable;
						}
					};
					Log.i("内容：   " + content);
					CharSequence charSequence = Html.fromHtml(content, imgGetter, null);
					message.what = 0x101;
					message.obj = charSequence;
					mHandler.sendMessage(message);
				}
			}).start();
		}
		// Shows the unparsed content at once; the worker's message later replaces it with the
		// parsed text.
		mViewHolderChild.tv.setText(entry.getContent());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class ViewHolder {
		private TextView tv;
	}

}
