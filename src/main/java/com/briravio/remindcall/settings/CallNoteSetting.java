/*
 * Settings screen for call notes, with a switch stored as isNotesShown that enables the
 * background-colour views, and a colour swatch whose colour is stored as a hex string under
 * notes_background_color, default #125688. The stored colour is painted into the swatch on load
 * and after every picker result, including cancel, so the swatch shows either the stored colour or
 * the one just picked and saved.
 */
package com.briravio.remindcall.settings;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.briravio.remindcall.CustomSharedPreference;
import com.briravio.remindcall.R;
import com.briravio.remindcall.utils.CustomTypeface;

import java.util.ArrayList;

import petrov.kristiyan.colorpicker.ColorPicker;

public class CallNoteSetting extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_note_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final TextView tvShowNotes = (TextView) findViewById(R.id.tvShowNotesTitle);
        TextView tvShowNotesDesc = (TextView) findViewById(R.id.tvNotesDesc);

        final TextView tvNotesBGTitle = (TextView) findViewById(R.id.tvNotesBgTitle);
        final TextView tvNotesBGDesc = (TextView) findViewById(R.id.tvCallNotesBgDesc);

        final TextView tvColorChooser = (TextView) findViewById(R.id.tvColorChooser);

        final CustomSharedPreference customSharedPreference = new CustomSharedPreference(CallNoteSetting.this);
        CustomTypeface objCustomTypeface = new CustomTypeface();

        tvShowNotes.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvShowNotesDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));

        Switch swtShowNotes = (Switch) findViewById(R.id.swtEnableNotes);
        // Notes are shown by default when nothing is stored.
        boolean isShowNotes = customSharedPreference.getBooleanFromPreference("isNotesShown", true);
        if (isShowNotes) {
            swtShowNotes.setChecked(true);
            tvNotesBGDesc.setEnabled(true);
            tvNotesBGTitle.setEnabled(true);
            tvColorChooser.setEnabled(true);
        } else {
            swtShowNotes.setChecked(false);
            tvNotesBGDesc.setEnabled(false);
            tvNotesBGTitle.setEnabled(false);
            tvColorChooser.setEnabled(false);
        }

        // Attached after the initial setChecked, so loading the screen writes nothing; each toggle
        // stores the flag and enables or disables the three colour views together.
        swtShowNotes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    customSharedPreference.storeBooleanPreference("isNotesShown", true);
                    tvNotesBGDesc.setEnabled(true);
                    tvNotesBGTitle.setEnabled(true);
                    tvColorChooser.setEnabled(true);

                } else {
                    customSharedPreference.storeBooleanPreference("isNotesShown", false);
                    tvNotesBGDesc.setEnabled(false);
                    tvNotesBGTitle.setEnabled(false);
                    tvColorChooser.setEnabled(false);
                }
            }
        });

        tvNotesBGTitle.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvNotesBGDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));

        final String selectedColor = customSharedPreference.getStringFromPreference("notes_background_color", "#125688");
        // The swatch background must be a GradientDrawable for this cast to succeed;
        // Color.parseColor turns the stored hex string into the ARGB int used as its fill.
        GradientDrawable drawable = (GradientDrawable) tvColorChooser.getBackground();
        drawable.setColor(Color.parseColor(selectedColor));

        // A disabled view gets no clicks, so the picker opens only while the notes switch is on.
        tvColorChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ColorPicker colorPicker = new ColorPicker(CallNoteSetting.this);
                // Nine fixed choices in five columns make two rows, five and then four; the same
                // list turns the picked position back into its hex string.
                final ArrayList<String> colors = new ArrayList<>();
                colors.add("#125688");
                colors.add("#82B926");
                colors.add("#a276eb");
                colors.add("#6a3ab2");
                colors.add("#666666");
                colors.add("#FFFF00");
                colors.add("#3C8D2F");
                colors.add("#FA9F00");
                colors.add("#FF0000");

                // The stored colour is passed as the default so the picker marks the current
                // choice.
                colorPicker.setColors(colors)
                        .setDefaultColorButton(Color.parseColor(customSharedPreference.getStringFromPreference("notes_background_color", "#125688")))
                        .setColumns(5)
                        .setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
                            @Override
                            public void onChooseColor(int position, int color) {
                                Log.d("position", position + "  Color : " + color);
                                // No color picked: restore the stored one
                                if (color == 0) {
                                    String selectedColor = customSharedPreference.getStringFromPreference("notes_background_color", "#125688");
                                    GradientDrawable drawable = (GradientDrawable) tvColorChooser.getBackground();
                                    drawable.setColor(Color.parseColor(selectedColor));
                                } else {
                                    // Stores the hex string at the picked position rather than the
                                    // int, e.g. position 1 stores "#82B926", so the saved value
                                    // keeps the same format as the default that parseColor reads
                                    // back.
                                    customSharedPreference.storeStringPreference("notes_background_color", colors.get(position));
                                    GradientDrawable drawable = (GradientDrawable) tvColorChooser.getBackground();
                                    drawable.setColor(color);
                                }
                            }

                            @Override
                            public void onCancel() {

                                // Cancelling only repaints the stored colour, because nothing was
                                // saved.
                                String selectedColor = customSharedPreference.getStringFromPreference("notes_background_color", "#125688");
                                GradientDrawable drawable = (GradientDrawable) tvColorChooser.getBackground();
                                drawable.setColor(Color.parseColor(selectedColor));
                            }
                        })
                        .setRoundColorButton(true)
                        .setColorButtonTickColor(ContextCompat.getColor(CallNoteSetting.this, R.color.white))
                        .show();

            }
        });
    }


    /**
     * The toolbar up arrow behaves like Back; returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
