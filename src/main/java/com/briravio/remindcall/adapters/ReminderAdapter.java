/*
 * Binds a list of reminders to RecyclerView rows, each reminder a string map with "Number",
 * "name", "Description", "Interval" and "DateTime". onCreateViewHolder inflates a row and caches
 * its views. onBindViewHolder fills in the name and description, resolves an avatar from the
 * contact photo, an initial or a default image, and shows the reminder time with either its repeat
 * interval or its date. remove deletes by index from the caller's own list and then notifies the
 * view.
 */
package com.briravio.remindcall.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravio.remindcall.ImageConverter;
import com.briravio.remindcall.R;
import com.briravio.remindcall.utils.ContactDetails;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ViewHolder> {


    private ArrayList<HashMap<String, String>> mDataset;
    private Context mContext;

    public ReminderAdapter(ArrayList<HashMap<String, String>> mDataset,
                           Context context) {
        mContext = context;
        this.mDataset = mDataset;
    }

    /**
     * The position must be inside the list, or ArrayList.remove throws before any notification
     * goes out.
     */
    public void remove(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public ReminderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        HashMap<String, String> map = mDataset.get(position);
        String phoneNumber = map.get("Number");
        String name = map.get("name");

        ContactDetails objContactDetails=new ContactDetails();

        holder.tvContactName.setText(name);

        String description = map.get("Description");
        // A null, empty or whitespace-only description shows the placeholder text instead.
        if (description != null && description.trim().length() > 0) {
            holder.tvReminderDescription.setText(description);

        } else {
            holder.tvReminderDescription.setText("Description not added");

        }


        // The contact lookup decides only the avatar; the displayed name comes from the map's
        // "name" entry.
        if (objContactDetails.getContactName(mContext, phoneNumber) != null) {


            try {
                InputStream inputStream = objContactDetails.getContactPhoto(mContext, phoneNumber);
                if (inputStream != null) {
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // BitmapFactory treats any sample size of 1 or less as full size.
                    options.inSampleSize = 0;

                    Bitmap bmp = BitmapFactory.decodeStream(bufferedInputStream,
                            new Rect(10, 0, 520, 250), options);
                    // Holders are recycled, so the initial is hidden and any tint left by an
                    // earlier binding is cleared before the photo is shown.
                    if (bmp != null) {
                        holder.tvDefaultCallerName.setVisibility(View.GONE);
                        holder.imvPersonImage.setVisibility(View.VISIBLE);

                        Bitmap circularBitmap = ImageConverter.getRoundedCornerBitmap(bmp, 1000);

                        holder.imvPersonImage.setImageBitmap(circularBitmap);
                        // Remove color filter
                        holder.imvPersonImage.setColorFilter(null);
                    } else {
                        // Here name is the map's value, not the lookup result, so a matched
                        // contact needs a non-empty "name" entry or substring throws.
                        String initialChar = name.substring(0, 1);

                        holder.tvDefaultCallerName.setVisibility(View.VISIBLE);
                        holder.tvDefaultCallerName.setText(initialChar.toUpperCase());
                        holder.imvPersonImage.setVisibility(View.VISIBLE);
                        holder.imvPersonImage.setImageResource(R.drawable.caller_initial_circle);
                        holder.imvPersonImage.setColorFilter(getRandomMaterialColor("500"), android.graphics.PorterDuff.Mode.SRC_ATOP);

                    }

                    // The stream is closed only when this line is reached; an IOException is
                    // caught below and only logged.
                    bufferedInputStream.close();

                } else {
                    String initialChar = name.substring(0, 1);

                    holder.tvDefaultCallerName.setVisibility(View.VISIBLE);
                    holder.tvDefaultCallerName.setText(initialChar.toUpperCase());
                    holder.imvPersonImage.setVisibility(View.VISIBLE);
                    holder.imvPersonImage.setImageResource(R.drawable.caller_initial_circle);
                    holder.imvPersonImage.setColorFilter(getRandomMaterialColor("500"), android.graphics.PorterDuff.Mode.SRC_ATOP);


                }
            } catch (IOException e) {
                Log.e("ReminderAdapter", "Error while setting image in list " + e.getMessage());
            }
        } else {
            holder.imvPersonImage.setVisibility(View.VISIBLE);
            // INVISIBLE hides any letter left over from a recycled binding while keeping its space
            // in the layout.
            holder.tvDefaultCallerName.setVisibility(View.INVISIBLE);
            holder.imvPersonImage.setColorFilter(getRandomMaterialColor("400"));
            holder.imvPersonImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_default_person_image));

        }






        String interval = map.get("Interval");
        String dateTime = map.get("DateTime");
        // DateTime must hold a date part and a time part separated by a space. Without a space,
        // the split gives one element and index 1 throws.
        String[] splittedDate = dateTime.split(" ");
        holder.tvReminderTime.setText(splittedDate[1]);
        // Interval must be non-null. The four repeat values are shown as stored, and any other
        // value shows the date part of DateTime instead.
        if (interval.equalsIgnoreCase("DAILY") || interval.equalsIgnoreCase("WEEKLY") ||
                interval.equalsIgnoreCase("MONTHLY") || interval.equalsIgnoreCase("YEARLY")) {
            holder.tvReminderInterval.setText(interval);
        } else {
            holder.tvReminderInterval.setText(splittedDate[0]);

        }


    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * This is an inner class that looks up the row's views once, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvContactName, tvReminderDescription, tvReminderTime, tvReminderInterval;
        public ImageView imvPersonImage;
        private final TextView tvDefaultCallerName;

        public ViewHolder(View v) {
            super(v);
            tvContactName = (TextView) v.findViewById(R.id.tvContactName);
            tvReminderDescription = (TextView) v.findViewById(R.id.tvReminderDescription);
            tvReminderTime = (TextView) v.findViewById(R.id.tvAlarmTime);
            tvReminderInterval = (TextView) v.findViewById(R.id.tvInterval);

            imvPersonImage = (ImageView) v.findViewById(R.id.icon);

            tvDefaultCallerName = (TextView) v.findViewById(R.id.tvDefaultCallerName);


        }
    }

    /**
     * Works like CallLogAdapter's version: an array named "mdcolor_" plus typeColor, a random
     * index in [0, length), and gray when the array is missing or the entry holds no color.
     */
    private int getRandomMaterialColor(String typeColor) {
        int returnColor = Color.GRAY;
        int arrayId = mContext.getResources().getIdentifier("mdcolor_" + typeColor, "array", mContext.getPackageName());

        if (arrayId != 0) {
            TypedArray colors = mContext.getResources().obtainTypedArray(arrayId);
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.GRAY);
            colors.recycle();
        }
        return returnColor;
    }
}
