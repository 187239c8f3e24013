/*
 * Adapts a book's chapter list for a dialog, drawing from one of two sources. When showNamed is
 * set and the named list is non-null, each row is a HashMap whose "name" key gives the label, and
 * a visible status tells whether that chapter's content file exists on disk. Otherwise rows come
 * from ChapterEntry titles and the status is hidden. The row equal to the starting position is
 * highlighted, and every text color switches on the night-mode flag.
 */
package com.calvoto.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvoto.util.BookResources;
import com.calvoto.util.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import renmelio.calvoto.R;
import renmelio.book.ChapterEntry;

public final class ChapterAdapter extends BaseAdapter {

	private List items;
	private Context context;
	private LayoutInflater inflater;
	private int pendingIndex = -1;
	private int currentIndex = -1;
	private boolean nightMode;
	private boolean showNamedList = false;
	private List namedItems = null;
	private String bookId;
	private String bookTitle;

	public ChapterAdapter(Context context, List itemsNoName, List itemshasName,
			int position, boolean isNightMode, boolean showNamed,
			String article, String title) {
		this.context = context;
		this.items = itemsNoName;
		this.currentIndex = position;
		this.nightMode = isNightMode;
		this.inflater = LayoutInflater.from(context);
		this.showNamedList = showNamed;
		this.namedItems = itemshasName;
		this.bookId = article;
		this.bookTitle = title;
	}

	@Override
	public final int getCount() {
		// Named mode needs both the flag and a non-null list; with a null list the flag is ignored
		// and ChapterEntry items are used.
		if ((this.showNamedList) && (this.namedItems != null)) {
			return this.namedItems.size();
		}
		return this.items.size();
	}

	@Override
	public final Object getItem(int i) {

		if ((this.showNamedList) && (this.namedItems != null)) {
			return ((HashMap) this.namedItems.get(i)).get("name");
		}
		// Positions past the end of the list, and entries whose title is null, yield "" rather
		// than an entry.
		if (items.size() <= i) {
			return "";
		}
		if (((ChapterEntry) this.items.get(i)).title != null) {
			// In this mode the whole ChapterEntry is returned, not its title.
			return this.items.get(i);
		}
		return "";
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup viewgroup) {

		String status = "";
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dialogact_chapter_child,
					null);
		}

		TextView text = (TextView) convertView
				.findViewById(R.id.dialogact_book_chapter);
		TextView isload = (TextView) convertView
				.findViewById(R.id.dialogact_book_chapter_is);
		if ((this.showNamedList) && (this.namedItems != null)) {
			// counter is the 1-based chapter number; chapter 1 is always shown as downloaded, with
			// no file check.
			int counter = position + 1;
			if (counter == 1) {
				if (this.nightMode)
					isload.setTextColor(-16746078);
				else
					isload.setTextColor(-10898703);
				status = "已下载";
			} else {
				// The path is .renmelio/<bookContentDir>/<bookId>/00<bookId>00<counter>. For
				// example, bookId "57" at position 2 gives counter 3 and the file name "0057003".
				File file = AppUtils.resolveFile(".renmelio" + File.separator
						+ BookResources.bookContentDir + File.separator
						+ this.bookId + File.separator + "00" + this.bookId
						+ "00" + counter);
				if (file.exists()) {
					if (this.nightMode)
						isload.setTextColor(-16746078);
					else
						isload.setTextColor(-10898703);
					status = "已下载";
				} else {
					if (this.nightMode)
						isload.setTextColor(-7829368);
					else
						isload.setTextColor(-16777216);
					status = "未下载";
				}
			}

		} else {
			// Without named mode the status is always "downloaded", although the view is hidden
			// below.
			if (this.nightMode) {
				isload.setTextColor(-16746078);
			} else {
				isload.setTextColor(-10898703);
			}
			status = "已下载";
		}
		isload.setText(status);
		convertView.findViewById(R.id.dialogact_image);
		// 0 and 8 are View.VISIBLE and View.GONE, so the status shows only in named mode.
		if ((this.showNamedList) && (this.namedItems != null))
			isload.setVisibility(0);
		else {
			isload.setVisibility(8);
		}

		// status is reused here as the row's chapter label, taken from the same source that
		// getItem uses.
		if ((this.showNamedList) && (this.namedItems != null)) {
			status = (String) ((HashMap) this.namedItems.get(position))
					.get("name");
		} else if (items.size() <= position) {
			status = "";
		} else {
			status = ((ChapterEntry) this.items.get(position)).title;
		}

		if (this.currentIndex == position) {
			if (this.nightMode)
				text.setTextColor(-6257322);
			else
				text.setTextColor(-6001611);
		} else if (this.nightMode) {
			text.setTextColor(-7829368);
		} else {
			text.setTextColor(-16777216);
		}
		text.setText(status);
		// The marquee scrolls endlessly (a repeat limit of -1) and runs only while the view is
		// selected, hence setSelected(true).
		text.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		text.setMarqueeRepeatLimit(-1);
		text.setSelected(true);

		return convertView;
	}

}
