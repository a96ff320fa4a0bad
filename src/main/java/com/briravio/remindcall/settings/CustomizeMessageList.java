/*
 * Lets the user view and edit six stored message texts, one row each, using Edit, Done and Close
 * buttons. findViewById loads each field's saved text and routes all eighteen buttons to onClick.
 * onClick then runs a small per-row state machine. Edit unlocks the field and swaps in Done and
 * Close. Done checks that the text is not blank, writes it back under the same key and locks the
 * field again. Close locks the field and reloads the saved text, discarding whatever was typed.
 * Saved text lives only in the CustomSharedPreference instance, so it is the single source both
 * for loading and for cancelling.
 */
package com.briravio.remindcall.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.briravio.remindcall.CustomSharedPreference;
import com.briravio.remindcall.R;

public class CustomizeMessageList extends AppCompatActivity implements View.OnClickListener{

    /**
     * Each row's buttons form a toggle pair: when the row is idle only Edit shows, and while
     * editing only Done and Close show. onClick always swaps both sides together to keep that
     * pairing.
     */
    private ImageButton ibDoneM1, ibCloseM1, ibEditM1;
    private ImageButton ibDoneM2, ibCloseM2, ibEditM2;
    private ImageButton ibDoneM3, ibCloseM3, ibEditM3;
    private ImageButton ibDoneM4, ibCloseM4, ibEditM4;
    private ImageButton ibDoneM5, ibCloseM5, ibEditM5;
    private ImageButton ibDoneM6, ibCloseM6, ibEditM6;

    /**
     * Fields 1 to 6 line up by number with the preference keys "message1" to "message6", the
     * string resources message1 to message6 and the button rows M1 to M6; changing one row means
     * changing all four in step.
     */
    private EditText mTxtMessage1, mTxtMessage2, mTxtMessage3, mTxtMessage4, mTxtMessage5, mTxtMessage6;

    /**
     * Created in findViewById and used by onClick both to reload and to save, so onClick relies on
     * findViewById having already run in onCreate.
     */
    private CustomSharedPreference mSharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must come after setContentView, because every lookup inside it searches the layout that
        // call inflated; calling it earlier would leave every field null.
        findViewById();
        // Asks for the soft keyboard to stay hidden when the window gains focus, so opening the
        // screen doesn't pop it up before the user taps Edit.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * This no-argument overload does all setup; the findViewById(int) calls inside it are the
     * Activity lookups, not recursion. Text is filled in before the listeners are attached.
     */
    private void findViewById() {
        mTxtMessage1 = (EditText) findViewById(R.id.edtMessage1);
        mTxtMessage2 = (EditText) findViewById(R.id.edtMessage2);
        mTxtMessage3 = (EditText) findViewById(R.id.edtMessage3);
        mTxtMessage4 = (EditText) findViewById(R.id.edtMessage4);
        mTxtMessage5 = (EditText) findViewById(R.id.edtMessage5);
        mTxtMessage6 = (EditText) findViewById(R.id.edtMessage6);

        mSharedPreference = new CustomSharedPreference(this);
        // Each field shows the text saved under its key, and the matching string resource is
        // passed as the default for a key that has never been saved.
        mTxtMessage1.setText(mSharedPreference.getStringFromPreference("message1", getString(R.string.message1)));
        mTxtMessage2.setText(mSharedPreference.getStringFromPreference("message2", getString(R.string.message2)));
        mTxtMessage3.setText(mSharedPreference.getStringFromPreference("message3", getString(R.string.message3)));
        mTxtMessage4.setText(mSharedPreference.getStringFromPreference("message4", getString(R.string.message4)));
        mTxtMessage5.setText(mSharedPreference.getStringFromPreference("message5", getString(R.string.message5)));
        mTxtMessage6.setText(mSharedPreference.getStringFromPreference("message6", getString(R.string.message6)));

        ibCloseM1 = (ImageButton) findViewById(R.id.ibCloseM1);
        ibDoneM1 = (ImageButton) findViewById(R.id.ibDoneM1);
        ibEditM1 = (ImageButton) findViewById(R.id.ibEditM1);

        ibCloseM2 = (ImageButton) findViewById(R.id.ibCloseM2);
        ibDoneM2 = (ImageButton) findViewById(R.id.ibDoneM2);
        ibEditM2 = (ImageButton) findViewById(R.id.ibEditM2);

        ibCloseM3 = (ImageButton) findViewById(R.id.ibCloseM3);
        ibDoneM3 = (ImageButton) findViewById(R.id.ibDoneM3);
        ibEditM3 = (ImageButton) findViewById(R.id.ibEditM3);

        ibCloseM4 = (ImageButton) findViewById(R.id.ibCloseM4);
        ibDoneM4 = (ImageButton) findViewById(R.id.ibDoneM4);
        ibEditM4 = (ImageButton) findViewById(R.id.ibEditM4);

        ibCloseM5 = (ImageButton) findViewById(R.id.ibCloseM5);
        ibDoneM5 = (ImageButton) findViewById(R.id.ibDoneM5);
        ibEditM5 = (ImageButton) findViewById(R.id.ibEditM5);

        ibCloseM6 = (ImageButton) findViewById(R.id.ibCloseM6);
        ibDoneM6 = (ImageButton) findViewById(R.id.ibDoneM6);
        ibEditM6 = (ImageButton) findViewById(R.id.ibEditM6);

        // All eighteen buttons share this activity as their listener, so every press goes to
        // onClick, which tells them apart only by view id.
        ibCloseM1.setOnClickListener(this);
        ibDoneM1.setOnClickListener(this);
        ibEditM1.setOnClickListener(this);

        ibCloseM2.setOnClickListener(this);
        ibDoneM2.setOnClickListener(this);
        ibEditM2.setOnClickListener(this);

        ibCloseM3.setOnClickListener(this);
        ibDoneM3.setOnClickListener(this);
        ibEditM3.setOnClickListener(this);

        ibCloseM4.setOnClickListener(this);
        ibDoneM4.setOnClickListener(this);
        ibEditM4.setOnClickListener(this);

        ibCloseM5.setOnClickListener(this);
        ibDoneM5.setOnClickListener(this);
        ibEditM5.setOnClickListener(this);

        ibCloseM6.setOnClickListener(this);
        ibDoneM6.setOnClickListener(this);
        ibEditM6.setOnClickListener(this);
    }

    /**
     * Shows a button; always called together with invisibleButton on the other buttons of the same
     * row.
     */
    private void visibleButton(ImageButton imageButton) {
        imageButton.setVisibility(View.VISIBLE);
    }
    /**
     * Uses GONE rather than INVISIBLE, so a hidden button gives up its space in the row and the
     * visible buttons take its place.
     */
    private void invisibleButton(ImageButton imageButton) {
        imageButton.setVisibility(View.GONE);
    }

    /**
     * A field is enabled only between an Edit press and the next successful Done or any Close.
     */
    private void enableEditText(EditText editText) {
        editText.setEnabled(true);
    }

    private void disableEditText(EditText editText) {
        editText.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        // Rows are told apart by the view id alone; an id with no case falls through the switch
        // and does nothing.
        int id = view.getId();
        switch (id) {
            // Close cancels the edit. It hides Done and Close, shows Edit, locks the field and
            // reloads it from preferences. For example, with "Call later" saved and "Xyz" typed,
            // Close shows "Call later" again and nothing is written.
            case R.id.ibCloseM1:
                invisibleButton(ibDoneM1);
                invisibleButton(ibCloseM1);
                visibleButton(ibEditM1);
                disableEditText(mTxtMessage1);
                // Reading with the same key and default as at load time means a message that was
                // never saved reverts to its string resource.
                mTxtMessage1.setText(mSharedPreference.getStringFromPreference("message1", getString(R.string.message1)));
                break;
            case R.id.ibCloseM2:
                invisibleButton(ibDoneM2);
                invisibleButton(ibCloseM2);
                visibleButton(ibEditM2);
                disableEditText(mTxtMessage2);
                mTxtMessage2.setText(mSharedPreference.getStringFromPreference("message2", getString(R.string.message2)));
                break;
            case R.id.ibCloseM3:
                invisibleButton(ibDoneM3);
                invisibleButton(ibCloseM3);
                visibleButton(ibEditM3);
                disableEditText(mTxtMessage3);
                mTxtMessage3.setText(mSharedPreference.getStringFromPreference("message3", getString(R.string.message3)));
                break;
            case R.id.ibCloseM4:
                invisibleButton(ibDoneM4);
                invisibleButton(ibCloseM4);
                visibleButton(ibEditM4);
                disableEditText(mTxtMessage4);
                mTxtMessage4.setText(mSharedPreference.getStringFromPreference("message4", getString(R.string.message4)));
                break;
            case R.id.ibCloseM5:
                invisibleButton(ibDoneM5);
                invisibleButton(ibCloseM5);
                visibleButton(ibEditM5);
                disableEditText(mTxtMessage5);
                mTxtMessage5.setText(mSharedPreference.getStringFromPreference("message5", getString(R.string.message5)));
                break;
            case R.id.ibCloseM6:
                invisibleButton(ibDoneM6);
                invisibleButton(ibCloseM6);
                visibleButton(ibEditM6);
                disableEditText(mTxtMessage6);
                mTxtMessage6.setText(mSharedPreference.getStringFromPreference("message6", getString(R.string.message6)));
                break;
            // Done saves only if the text has at least one non-whitespace character. "   " trims
            // to length 0, so a toast appears and the row stays in edit mode with Done and Close
            // still shown. The untrimmed text is what gets stored, so " Busy " keeps its spaces.
            case R.id.ibDoneM1:
                if (mTxtMessage1.getText().toString().trim().length() > 0) {
                    invisibleButton(ibDoneM1);
                    invisibleButton(ibCloseM1);
                    visibleButton(ibEditM1);
                    disableEditText(mTxtMessage1);
                    // Writing under "message1" is what makes a later Close, or the next visit to
                    // this screen, show the new text.
                    mSharedPreference.storeStringPreference("message1", mTxtMessage1.getText().toString());
                } else {
                    // In the failure branch the field stays enabled and the buttons stay as they
                    // are, so the user can keep typing or press Close.
                    Toast.makeText(this, "Enter Message",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ibDoneM2:
                if (mTxtMessage2.getText().toString().trim().length() > 0) {
                    invisibleButton(ibDoneM2);
                    invisibleButton(ibCloseM2);
                    visibleButton(ibEditM2);
                    disableEditText(mTxtMessage2);
                    mSharedPreference.storeStringPreference("message2", mTxtMessage2.getText().toString());
                } else {
                    Toast.makeText(this, "Enter Message",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ibDoneM3:
                if (mTxtMessage3.getText().toString().trim().length() > 0) {
                    invisibleButton(ibDoneM3);
                    invisibleButton(ibCloseM3);
                    visibleButton(ibEditM3);
                    disableEditText(mTxtMessage3);
                    mSharedPreference.storeStringPreference("message3", mTxtMessage3.getText().toString());
                } else {
                    Toast.makeText(this, "Enter Message",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ibDoneM4:
                if (mTxtMessage4.getText().toString().trim().length() > 0) {
                    invisibleButton(ibDoneM4);
                    invisibleButton(ibCloseM4);
                    visibleButton(ibEditM4);
                    disableEditText(mTxtMessage4);
                    mSharedPreference.storeStringPreference("message4", mTxtMessage4.getText().toString());
                } else {
                    Toast.makeText(this, "Enter Message",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ibDoneM5:
                if (mTxtMessage5.getText().toString().trim().length() > 0) {
                    invisibleButton(ibDoneM5);
                    invisibleButton(ibCloseM5);
                    visibleButton(ibEditM5);
                    disableEditText(mTxtMessage5);
                    mSharedPreference.storeStringPreference("message5", mTxtMessage5.getText().toString());
                } else {
                    Toast.makeText(this, "Enter Message",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ibDoneM6:
                if (mTxtMessage6.getText().toString().trim().length() > 0) {
                    invisibleButton(ibDoneM6);
                    invisibleButton(ibCloseM6);
                    visibleButton(ibEditM6);
                    disableEditText(mTxtMessage6);
                    mSharedPreference.storeStringPreference("message6", mTxtMessage6.getText().toString());
                } else {
                    Toast.makeText(this, "Enter Message",Toast.LENGTH_SHORT).show();
                }
                break;
            // Edit enters edit mode. It unlocks the field and swaps Edit for Done and Close,
            // without touching the text, so editing starts from whatever the field currently
            // shows.
            case R.id.ibEditM1:
                enableEditText(mTxtMessage1);
                visibleButton(ibDoneM1);
                visibleButton(ibCloseM1);
                invisibleButton(ibEditM1);
                break;
            case R.id.ibEditM2:
                enableEditText(mTxtMessage2);
                visibleButton(ibDoneM2);
                visibleButton(ibCloseM2);
                invisibleButton(ibEditM2);
                break;
            case R.id.ibEditM3:
                enableEditText(mTxtMessage3);
                visibleButton(ibDoneM3);
                visibleButton(ibCloseM3);
                invisibleButton(ibEditM3);
                break;
            case R.id.ibEditM4:
                enableEditText(mTxtMessage4);
                visibleButton(ibDoneM4);
                visibleButton(ibCloseM4);
                invisibleButton(ibEditM4);
                break;
            case R.id.ibEditM5:
                enableEditText(mTxtMessage5);
                visibleButton(ibDoneM5);
                visibleButton(ibCloseM5);
                invisibleButton(ibEditM5);
                break;
            case R.id.ibEditM6:
                enableEditText(mTxtMessage6);
                visibleButton(ibDoneM6);
                visibleButton(ibCloseM6);
                invisibleButton(ibEditM6);
                break;
        }
    }

    /**
     * Makes the toolbar's up arrow act exactly like the back button, closing this screen without
     * saving any row still in edit mode.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
