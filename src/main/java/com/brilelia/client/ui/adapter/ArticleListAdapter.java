/*
 * Binds article rows from a cursor to the shared row layout, showing icon, title, category,
 * comment count and time. getHolder reuses the holder stored in each row's tag and resets the
 * parts that bindView toggles. With flagKey 1, bindView reads neighbouring rows and groups
 * articles by calendar day through isSameDay and isBigDay, choosing top, middle, bottom or lone
 * backgrounds and a date header. Otherwise each row shows its own time, and the first row gets the
 * top background.
 */
package com.brilelia.client.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brilelia.client.R;
import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.ui.AppInfo;
import com.brilelia.client.util.TimeUtils;
import com.brilelia.client.view.PullLayoutListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ArticleListAdapter extends CursorAdapter {

	private LayoutInflater mInflater;
	private PullLayoutListView mListView;

	private DisplayImageOptions options;
	/**
	 * These per-bind values are kept in fields; each bindView call overwrites them and reads them
	 * only within that call.
	 */
	private ArticleListEntry mainListEntity;
	private long nextTimeStamp;
	private long preTimeStamp;
	/**
	 * A value of 1 turns on day grouping in bindView; the two-argument constructor leaves it at 0.
	 */
	private int flagKey=0;

	public ArticleListAdapter(Context context, PullLayoutListView listView) {
		// Starts without a cursor and without auto-requery; the context must be an Activity for
		// the inflater cast to succeed.
		super(context, null, false);

		mInflater = ((Activity) context).getLayoutInflater();

		mListView = listView;
	}
	public ArticleListAdapter(Context context, PullLayoutListView listView,int flagKey) {
		super(context, null, false);

		mInflater = ((Activity) context).getLayoutInflater();

		mListView = listView;
		this.flagKey=flagKey;
	}


	@Override
	public ArticleListEntry getItem(int position) {
		mCursor.moveToPosition(position);
		return ArticleListEntry.fromCursor(mCursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.common_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder holder = getHolder(view);
		// Above GINGERBREAD_MR1 a checked row is drawn disabled; the header count is added because
		// the list's positions include its headers.
		if (AppInfo.getSystemVersion() > Build.VERSION_CODES.GINGERBREAD_MR1) {
			view.setEnabled(!mListView.isItemChecked(cursor.getPosition()
					+ mListView.getHeaderViewsCount()));
		}

		mainListEntity = ArticleListEntry.fromCursor(cursor);

		String originURL = "";
		try {
			originURL = mainListEntity.getIcon_url();
			if (originURL.equals("") || originURL == null) {
				originURL = mainListEntity.getOrigin_url();
			}
		} catch (Exception e) {
			originURL = mainListEntity.getOrigin_url();
		}
		long timeLong = mainListEntity.getPublished();
		// Every row starts with the middle background; the branches below replace it for rows at
		// the edge of a day or of the list.
		holder.layoutBg.setBackgroundResource(R.drawable.bg_poset_centre);
		if(flagKey==1){
			mCursor.moveToPosition(cursor.getPosition());
	    	
	    	// nextTimeStamp comes from the row after this one, or from a fixed low marker when
	    	// this is the last row.
	    	if(mCursor.moveToNext()){
	    		ArticleListEntry nextEntry = ArticleListEntry.fromCursor(mCursor);
	    		nextTimeStamp=nextEntry.getPublished();
	    	}else {
	    		nextTimeStamp=1072890061;
	    	}
	    	mCursor.moveToPosition(cursor.getPosition()-1);
	    	if(mCursor.moveToPrevious()){
	    		ArticleListEntry previousEntry = ArticleListEntry.fromCursor(mCursor);
	    		preTimeStamp=previousEntry.getPublished();
	    	}else {
	    		preTimeStamp=1972890061;
	    	}
	    	// The high marker means no earlier row was read, so this row gets the "today" header
	    	// and the top background. If nextTimeStamp is on an earlier day, the row is also a
	    	// lone row and drops its divider.
	    	if(preTimeStamp==1972890061){
	    		holder.txtTime.setVisibility(View.VISIBLE);
	    		holder.txtTime.setText("今天文章");
	    		holder.layoutBg.setBackgroundResource(R.drawable.bg_poset_up);
	    	}
	    	if(preTimeStamp==1972890061&&isBigDay(timeLong, nextTimeStamp)){
	    		holder.horizontalLine.setVisibility(View.GONE);
	    		holder.layoutBg.setBackgroundResource(R.drawable.bg_poset_all);
	    	}
		}else{
			// mCursor sits on this row, so stepping back reads the row above; at position 0 the
			// step fails and the marker gives the first row the top background.
			if (mCursor.moveToPrevious()) {
				ArticleListEntry previousEntry = ArticleListEntry.fromCursor(mCursor);
				preTimeStamp = previousEntry.getPublished();
			} else {
				preTimeStamp = 1972890061;
			}
			if(preTimeStamp==1972890061){
	    		holder.layoutBg.setBackgroundResource(R.drawable.bg_poset_up);
			}
		}
		 
			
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
 
		holder.itemIcon.setTag(originURL);
		ImageLoader.getInstance().displayImage(originURL, holder.itemIcon,
				options);
		String title = mainListEntity.getTitle();
		holder.itemTitle.setText(title);
		String tagsString = mainListEntity.getCategory();
		if (tagsString.equals("")) {
			holder.itemCategory.setVisibility(View.GONE);
		} else {
			holder.itemCategory.setVisibility(View.VISIBLE);
			holder.itemCategory.setText(tagsString);
		}

		holder.itemComments.setText(mainListEntity.getComments());
		String timeString = TimeUtils.getTimeString(mainListEntity
				.getPublished());
		if(flagKey==1){
			
			// preTimeStamp on a later day with nextTimeStamp on the same day opens a day group
			// under a date header. Same day before with an earlier day after closes it. Earlier
			// days on both sides make a lone row with a header and no divider.
			if(isSameDay(timeLong, nextTimeStamp)&&isBigDay(preTimeStamp, timeLong)){
	    		holder.txtTime.setVisibility(View.VISIBLE);
	    		holder.itemTime.setVisibility(View.GONE);
	    		holder.txtTime.setText(TimeUtils.getTimeString(timeLong));
	    		holder.layoutBg.setBackgroundResource(R.drawable.bg_poset_up);
	    	}
			if(isSameDay(timeLong, preTimeStamp)&&isBigDay(timeLong, nextTimeStamp)){
	    		holder.horizontalLine.setVisibility(View.GONE);
	    		holder.layoutBg.setBackgroundResource(R.drawable.bg_poset_down);
	    	}
			if(isBigDay(preTimeStamp, timeLong)&&isBigDay(timeLong, nextTimeStamp)){
	    		holder.txtTime.setVisibility(View.VISIBLE);
	    		holder.itemTime.setVisibility(View.GONE);
	    		holder.txtTime.setText(TimeUtils.getTimeString(timeLong));
	    		holder.horizontalLine.setVisibility(View.GONE);
	    		holder.layoutBg.setBackgroundResource(R.drawable.bg_poset_all);
	    	}
			
		}
		// Outside grouping, each row shows its own formatted time.
		if(flagKey!=1){
			holder.itemTime.setVisibility(View.VISIBLE);
			holder.itemTime.setText(timeString);
			
		}
		
	}

	private ViewHolder getHolder(View view) {
		// The divider and date header are reset on every bind because recycled rows may carry them
		// over from an earlier row.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		 holder.horizontalLine.setVisibility(View.VISIBLE);
		holder.txtTime.setVisibility(View.GONE);
		return holder;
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
		@InjectView(R.id.common_listitem_time)
		TextView itemTime;
		@InjectView(R.id.common_listitem_time_tex)
		TextView txtTime;
		@InjectView(R.id.common_list_itme_line)
		View horizontalLine;
		@InjectView(R.id.common_item_layout)
		LinearLayout layoutBg;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}

	}
	
	
	public boolean isSameDay(long day1,long day2){
		
		// Timestamps are in seconds and are scaled to milliseconds; both are formatted as
		// yyyy-MM-dd in the default time zone and compared as text.
		Date curDate1 = new Date(day1 * 1000);
		Date curDate2 = new Date(day2 * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ds1 = sdf.format(curDate1);
		String ds2 = sdf.format(curDate2);
	
		return ds1.equals(ds2);
		
	}
	
	/**
	 * True only when day1 falls on a later calendar day than day2, comparing year, then month,
	 * then day of month in the default time zone. In the same year and month, day 5 against day 3
	 * gives true, and equal days give false.
	 */
	public boolean isBigDay(long day1,long day2){
		Date curDate1 = new Date(day1 * 1000);
		Date curDate2 = new Date(day2 * 1000);
		Calendar calendar  = Calendar.getInstance();
		calendar.setTime(curDate1); 
		int currentDay1 = calendar.get(Calendar.DATE); 
		int currentMonth1=calendar.get(Calendar.MONTH);
		int currentYear1=calendar.get(Calendar.YEAR);
		
		Calendar calendar2  = Calendar.getInstance();
		calendar2.setTime(curDate2); 
		int currentDay2 = calendar2.get(Calendar.DATE);
		int currentMonth2=calendar2.get(Calendar.MONTH);
		int currentYear2=calendar2.get(Calendar.YEAR);
		if(currentYear1!=currentYear2){
			return currentYear1>currentYear2;
		}
		if(currentMonth1!=currentMonth2){
			return  currentMonth1>currentMonth2;
		}
		return currentDay1>currentDay2; 
		
	}
}
