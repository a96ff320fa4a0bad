/*
 * Stand-in for the ColorPicker library (not served by the registries reached here). A dialog of
 * colour buttons laid out in rows of setColumns; a tap marks one with a tick, OK reports its
 * position and colour (position -1 and colour 0 when none is marked), Cancel or back reports
 * onCancel.
 */
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ColorPicker {

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    private final Activity mActivity;
    private ArrayList<String> mColors = new ArrayList<>();
    private int mDefaultColor;
    private int mColumns = 5;
    private boolean mRound;
    private int mTickColor = Color.WHITE;
    private OnChooseColorListener mListener;
    private int mPosition = -1;
    private final ArrayList<Button> mButtons = new ArrayList<>();

    public ColorPicker(Activity activity) {
        mActivity = activity;
    }

    public ColorPicker setColors(ArrayList<String> colors) {
        mColors = colors;
        return this;
    }

    public ColorPicker setDefaultColorButton(int color) {
        mDefaultColor = color;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        mColumns = columns;
        return this;
    }

    public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
        mListener = listener;
        return this;
    }

    public ColorPicker setRoundColorButton(boolean round) {
        mRound = round;
        return this;
    }

    public ColorPicker setColorButtonTickColor(int color) {
        mTickColor = color;
        return this;
    }

    public void show() {
        LinearLayout grid = new LinearLayout(mActivity);
        grid.setOrientation(LinearLayout.VERTICAL);
        int size = (int) (48 * mActivity.getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < mColors.size(); i++) {
            if (i % mColumns == 0) {
                row = new LinearLayout(mActivity);
                grid.addView(row);
            }
            final int position = i;
            Button button = new Button(mActivity);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(mRound ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            shape.setColor(Color.parseColor(mColors.get(i)));
            button.setBackground(shape);
            button.setTextColor(mTickColor);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            mButtons.add(button);
            row.addView(button, new LinearLayout.LayoutParams(size, size));
            if (Color.parseColor(mColors.get(i)) == mDefaultColor) {
                select(i);
            }
        }
        new AlertDialog.Builder(mActivity)
                .setView(grid)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onChooseColor(mPosition,
                                    mPosition < 0 ? 0 : Color.parseColor(mColors.get(mPosition)));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) mListener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mListener != null) mListener.onCancel();
                    }
                })
                .show();
    }

    private void select(int position) {
        mPosition = position;
        for (int i = 0; i < mButtons.size(); i++) {
            mButtons.get(i).setText(i == position ? "\u2713" : "");
        }
    }
}
