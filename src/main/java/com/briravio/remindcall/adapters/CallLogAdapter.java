/*
 * Binds a list of call-log entries to RecyclerView rows, each entry a string map keyed
 * "CallNumber", "CallType", "CallDateTime" and "CallDuration". onCreateViewHolder inflates a row,
 * and its ViewHolder caches the views and sets their typeface once. onBindViewHolder then fills
 * the row with the formatted date, a relative "ago" label, the duration, the contact name or bare
 * number, a call-type icon and an avatar. The adapter keeps the caller's list object itself, so
 * remove edits that list and then notifies the view of the removed position.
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
import com.briravio.remindcall.utils.CustomTypeface;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.ViewHolder> {
    /**
     * The caller's own list, not a copy; changes made by either side show up in getItemCount and
     * onBindViewHolder.
     */
    private ArrayList<HashMap<String, String>> mDataset;
    private Context mContext;

    /**
     * Removal goes by equality, so the item must be present: indexOf gives -1 for a missing item
     * and ArrayList.remove(-1) throws. Among duplicate equal maps, only the first is removed.
     */
    public void remove(HashMap<String, String> item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    public CallLogAdapter(ArrayList<HashMap<String, String>> myDataset, Context context) {
        mContext = context;
        mDataset = myDataset;
    }

    @Override
    public CallLogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.call_custom_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        HashMap<String, String> map = mDataset.get(position);
        String phoneNumber = map.get("CallNumber");
        String callType = map.get("CallType");
        String callDateTime = map.get("CallDateTime");
        String callDuration = map.get("CallDuration");
        // The Date(String) constructor throws IllegalArgumentException for text it cannot parse;
        // this one instant drives both the date line and the relative label.
        Date date = new Date(callDateTime);
        SimpleDateFormat sdf = new SimpleDateFormat("E, MMM d, yyyy", Locale.US);

        holder.tvCallDate.setText(sdf.format(date));
        Calendar calendar = Calendar.getInstance();
        Date todayDate = calendar.getTime();


        // Find the difference between current time and call log timestamp
        long difference = todayDate.getTime() - date.getTime();
        // Conversion of timestamp in days
        int days = (int) (difference / (1000 * 60 * 60 * 24));
        // conversion of timestamp in hours
        int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));

        // Minutes left after whole days and hours are taken out; e.g. a difference of 5,400,000 ms
        // (90 minutes) gives days 0, hours 1, min 30, shown as "1 Hour Ago".
        int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);


        // A call time later than now makes the difference negative, so days is 0 or less and the
        // entry takes the first branch below; only hours is flipped positive, while a negative min
        // still reads "Moment Ago".
        if (hours < 0) {
            hours = -hours;
        }

        Log.i("======= Hours", " :: " + hours);
        String dateToShow = "";
        // Timestamp difference less or equal to 0 day i.e. today
        if (days <= 0) {

            // Timestamp difference less or equal to 0 hour i.e. within the last hour
            if (hours <= 0) {

                if (min <= 0) {
                    dateToShow = "Moment Ago";
                }
                else {
                    // Timestamp difference between 1 to 2 minutes ago i.e. 1
                    // minute ago
                    if (min >= 1 && min < 2) {
                        dateToShow = "1 Min Ago";
                    }
                    // Timestamp difference of 2 or more minutes
                    else {
                        dateToShow = String.valueOf(min) + " Mins Ago";
                    }
                }
            } else {
                // Timestamp difference between 1 to 2 hours ago i.e. 1
                // hour ago
                if (hours >= 1 && hours < 2) {
                    dateToShow = "1 Hour Ago";
                }
                // Timestamp difference between 2 to 24 hours ago
                else {
                    dateToShow = String.valueOf(hours) + " Hours Ago";
                }
            }
        }
        // Timestamp difference between 1 to 2 days ago i.e. yesterday
        else if (days >= 1 && days < 2) {
            dateToShow = "1 Day Ago";
        }
        // Timestamp difference of more than 7 up to 14 days ago i.e. last week
        else if (days > 7 && days <= 14) {
            dateToShow = "Week Ago";
        }// Timestamp difference of more than 14 up to 21 days ago i.e. 2 weeks ago
        else if (days > 14 && days <= 21) {
            dateToShow = "2 Weeks Ago";
        }// Timestamp difference of more than 21 up to 30 days ago i.e. 3 weeks ago
        else if (days > 21 && days <= 30) {
            dateToShow = "3 Weeks Ago";
        }
        // Timestamp difference above 30 days i.e. a month or more
        else if (days > 30) {
            dateToShow = "Month Ago";
        }
        // Timestamp difference between 2 to 7 days ago i.e. recent entries
        else {
            // Days 2 to 7 reach this branch because every earlier test skips that range; e.g. 3
            // days 5 hours ago gives "3 Days Ago", and exactly 7 days gives "7 Days Ago" rather
            // than "Week Ago".
            dateToShow = String.valueOf(days) + " Days Ago";
        }


        holder.tvCallTime.setText(dateToShow);

        ContactDetails objContactDetails = new ContactDetails();
        // A null result means no contact matched, and the caller line then shows the raw number.
        String name = objContactDetails.getContactName(mContext, phoneNumber);

        // parseInt throws NumberFormatException unless "CallDuration" is a plain integer. A value
        // of 0 clears the duration text.
        int duration = Integer.parseInt(callDuration);
        if (duration != 0) {
            // Format the call duration in seconds as HH:MM:SS
            int numberOfHours = (duration % 86400) / 3600;
            int numberOfMinutes = ((duration % 86400) % 3600) / 60;
            int numberOfSeconds = ((duration % 86400) % 3600) % 60;

            holder.tvCallDuration.setText((numberOfHours < 10 ? "0" + numberOfHours : numberOfHours) + ":" + (numberOfMinutes < 10 ? "0" + numberOfMinutes : numberOfMinutes) + ":" + (numberOfSeconds < 10 ? "0" + numberOfSeconds : numberOfSeconds));
        } else {
            holder.tvCallDuration.setText("");
        }

        Log.d("List", "Name : -" + name);
        if (name != null) {
            holder.tvCallerName.setText(name);
        } else {
            holder.tvCallerName.setText(phoneNumber);
        }
        // Type matching ignores case, and a null type gets the generic blue icon.
        if (callType != null) {
            if (callType.equalsIgnoreCase("INCOMING")) {
                holder.imvCallType.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_call_received));
            } else if (callType.equalsIgnoreCase("OUTGOING")) {
                holder.imvCallType.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_call_made));
            } else if (callType.equalsIgnoreCase("MISSED")) {
                holder.imvCallType.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_call_missed_red));

            }
        } else {
            holder.imvCallType.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_call_blue));
        }


        // The name lookup runs again here: a matched contact gets a photo or a tinted initial, and
        // an unknown number gets the default person image.
        if (objContactDetails.getContactName(mContext, phoneNumber) != null) {


            try {
                InputStream inputStream = objContactDetails.getContactPhoto(mContext, phoneNumber);
                if (inputStream != null) {
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // BitmapFactory treats any sample size of 1 or less as full size.
                    options.inSampleSize = 0;

                    // decodeStream returns null when the stream holds no decodable image, which
                    // sends the row to the initial fallback below.
                    Bitmap bmp = BitmapFactory.decodeStream(bufferedInputStream,
                            new Rect(10, 0, 520, 250), options);
                    if (bmp != null) {
                        // Holders are recycled, so each branch sets the visibility of both the
                        // initial and the image. Here the tint that an earlier binding may have
                        // left is also cleared, so it does not sit over the photo.
                        holder.tvDefaultCallerName.setVisibility(View.GONE);
                        holder.imvPersonImage.setVisibility(View.VISIBLE);

                        Bitmap circularBitmap = ImageConverter.getRoundedCornerBitmap(bmp, 1000);

                        holder.imvPersonImage.setImageBitmap(circularBitmap);
                        // Remove color filter
                        holder.imvPersonImage.setColorFilter(null);
                    } else {
                        // This branch is reached only after a non-null name lookup, but an empty
                        // name would still make substring throw. The first character is shown
                        // upper-cased over a randomly tinted circle.
                        String initialChar = name.substring(0, 1);

                        holder.tvDefaultCallerName.setVisibility(View.VISIBLE);
                        holder.tvDefaultCallerName.setText(initialChar.toUpperCase());
                        holder.imvPersonImage.setVisibility(View.VISIBLE);
                        holder.imvPersonImage.setImageResource(R.drawable.caller_initial_circle);
                        holder.imvPersonImage.setColorFilter(getRandomMaterialColor("500"), android.graphics.PorterDuff.Mode.SRC_ATOP);

                    }

                    // The stream is closed only on the path that reaches this line; an IOException
                    // from reading or closing is caught below and only logged.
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
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * This is an inner, non-static class, so its constructor can read mContext to load the
     * typeface; the views are looked up once per row rather than on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCallerName, tvCallTime;
        private final TextView tvCallDate;
        private final TextView tvCallDuration;
        public ImageView imvPersonImage;
        public ImageView imvCallType;
        public TextView tvDefaultCallerName;

        public ViewHolder(View v) {
            super(v);
            tvCallerName = (TextView) v.findViewById(R.id.tvCallerName);
            tvCallTime = (TextView) v.findViewById(R.id.tvCallTime);
            // The date text lives in the row view whose id is tvDeviceType.
            tvCallDate = (TextView) v.findViewById(R.id.tvDeviceType);
            tvCallDuration = (TextView) v.findViewById(R.id.tvCallDuration);
            tvDefaultCallerName = (TextView) v.findViewById(R.id.tvDefaultCallerName);

            imvPersonImage = (ImageView) v.findViewById(R.id.icon);
            imvCallType = (ImageView) v.findViewById(R.id.imvCallType);

            CustomTypeface objCustomTypeface = new CustomTypeface();
            tvCallerName.setTypeface(objCustomTypeface.getRegularTypeface(mContext));
            tvCallTime.setTypeface(objCustomTypeface.getRegularTypeface(mContext));
            tvCallDuration.setTypeface(objCustomTypeface.getRegularTypeface(mContext));
            tvCallDate.setTypeface(objCustomTypeface.getRegularTypeface(mContext));
        }
    }

    /**
     * Looks up an integer-array resource named "mdcolor_" plus typeColor. getIdentifier returns 0
     * when no such array exists, and gray is then returned. Otherwise an index in [0, length) is
     * drawn; e.g. length 10 with Math.random() at 0.37 gives index 3. Gray also stands in if that
     * entry holds no color, and the TypedArray is recycled after the read.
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
