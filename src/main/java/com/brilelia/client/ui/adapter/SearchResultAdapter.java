/*
 * Shows search results from an in-memory list of ArticleListEntry in the shared row layout.
 * addData swaps in a new list and refreshes the view. getView reuses recycled rows through a
 * tagged ViewHolder and fills the icon, title, category and comment count from the entry at that
 * position.
 */
package com.brilelia.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brilelia.client.R;
import com.brilelia.client.model.ArticleListEntry;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ArrayList<ArticleListEntry> datas = new ArrayList<ArticleListEntry>();

	public SearchResultAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void clearData() {
		// Empties the current list but sends no change notice, so the list view updates only on
		// its next refresh.
		datas.removeAll(datas);
	}

	public void addData(ArrayList<ArticleListEntry> arrayData) {
		// A non-null list replaces the old one rather than being appended, and the adapter keeps
		// that same list object. A null argument keeps the old data, but a refresh is still
		// signalled.
		if(arrayData!=null) {
			datas = arrayData;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its holder stored as the tag only when no recycled view is passed
		// in.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.common_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String originURL = "";
		// The icon URL is used unless it is empty or reading it throws; in those cases the origin
		// URL is used instead.
		try {
			originURL = datas.get(position).getIcon_url();
			if (originURL.equals("") || originURL == null) {
				originURL = datas.get(position).getOrigin_url();
			}
		} catch (Exception e) {
			originURL = datas.get(position).getOrigin_url();
		}
		holder.itemIcon.setTag(originURL);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_icon) // resource or
																// drawable
				.showImageForEmptyUri(R.drawable.ic_default_icon) // resource
																	// or
																	// drawable
				.showImageOnFail(R.drawable.ic_default_icon) // resource or
																// drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(8)) // 圆角
				.build();
		imageLoader.displayImage(originURL, holder.itemIcon,
				options);
		holder.itemTitle.setText(datas.get(position).getTitle());
		holder.itemCategory.setText(datas.get(position).getCategory());
		holder.itemComments.setText(datas.get(position).getComments());
		return convertView;
	}

	static class ViewHolder {
		@InjectView(R.id.common_listitem_icon)
		ImageView itemIcon;
		@InjectView(R.id.common_listitem_title)
		TextView itemTitle;
		@InjectView(R.id.common_listitem_category)
		TextView itemCategory;
		@InjectView(R.id.common_listitem_comments)
		TextView itemComments;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
