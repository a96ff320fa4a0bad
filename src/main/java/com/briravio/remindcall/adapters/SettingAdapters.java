/*
 * Fills a ListView of settings from two parallel arrays. The titles decide the row count and
 * getItem, and the description at the same index fills each row's second line. New rows are
 * inflated only when there is no convertView to recycle. The texts are set on every call. A
 * descriptions array shorter than the titles throws ArrayIndexOutOfBoundsException when that row
 * is drawn.
 */
package com.briravio.remindcall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravio.remindcall.R;
import com.briravio.remindcall.utils.CustomTypeface;

/**
 * The rows of the settings list: a title and its description, matched by index.
 */
public class SettingAdapters extends BaseAdapter {

    private final Context mContext;
    private final String[] mTitles;
    private final String[] mDescriptions;

    public SettingAdapters(Context context, String[] titles, String[] descriptions) {
        mContext = context;
        mTitles = titles;
        mDescriptions = descriptions;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_list_item, parent, false);
            // A recycled row keeps its typeface, so the font is read from the assets once a row.
            CustomTypeface objCustomTypeface = new CustomTypeface();
            ((TextView) convertView.findViewById(R.id.tvSettingTitle)).setTypeface(objCustomTypeface.getRegularTypeface(mContext));
            ((TextView) convertView.findViewById(R.id.tvSettingDesc)).setTypeface(objCustomTypeface.getRegularTypeface(mContext));
        }
        // Looked up on every call, for new and recycled rows alike, because no holder caches the
        // views.
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvSettingTitle);
        TextView tvDescription = (TextView) convertView.findViewById(R.id.tvSettingDesc);
        tvTitle.setText(mTitles[position]);
        tvDescription.setText(mDescriptions[position]);
        return convertView;
    }
}
