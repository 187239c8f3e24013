package renmelio.calvoto.ui.activity;

import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import renmelio.calvoto.R;

/**
 * Shows maps with "itemImage" (a drawable id stored as text) and "itemText" entries; a missing key
 * throws a NullPointerException.
 */
final class FileInfoListAdapter extends BaseAdapter {

    private final ArrayList items;
    private OpenLocalFileActivity activity;

    FileInfoListAdapter(OpenLocalFileActivity activity, ArrayList list) {
        this.activity = activity;
        this.items = list;
    }

    private HashMap getItemMap(int position) {
        return (HashMap) items.get(position);
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return getItemMap(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        // Recycled row views are reused, and only new rows are inflated.
        if (view == null) {
            view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_fileinfo, parent, false);
        }
        // The image id is parsed from its text form, so a value that is not a number throws
        // NumberFormatException.
        int imageRes = Integer.valueOf(getItemMap(position).get("itemImage")
                .toString());
        TextView textView = (TextView) view.findViewById(R.id.file_text);
        textView.setText(getItemMap(position).get("itemText").toString());
        textView.setTransformationMethod(SingleLineTransformationMethod
                .getInstance());
        // A marquee scrolls only while the view is selected, which is why setSelected(true) is
        // called below.
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);// 走马灯
        // A repeat limit of -1 makes the marquee loop forever.
        textView.setMarqueeRepeatLimit(-1);// 无限循环
        textView.setLines(2);
        textView.setSelected(true);
        ImageView imageView = (ImageView) view.findViewById(R.id.file_image);
        imageView.setImageResource(imageRes);
        return view;
    }
}
