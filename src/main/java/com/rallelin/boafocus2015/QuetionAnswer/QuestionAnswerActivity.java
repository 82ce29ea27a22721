/*
 * Runs a timed multiple-choice quiz for one category from rows in a local database, saves each
 * chosen answer, and reports the score when the questions run out or the timer ends. onCreate
 * opens the database and builds the views and optional countdown through initializeView. It then
 * skips rows already answered while counting their correct ones, leaving the shared cursor on the
 * first unanswered question. The Next button checks the chosen option, saves it with updateAnswer
 * and advances that cursor, calling setquestion for each new row and displayResult after the last.
 * The countdown keeps its own hour, minute and second fields, which setTime draws once and onTick
 * steps down; leaving by back or the up button saves the seconds left through updateTime.
 */
package com.rallelin.boafocus2015.QuetionAnswer;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelin.boafocus2015.AsyncTask.SendQuetionAnswerResultTask;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.missicon2015.R;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QuestionAnswerActivity for View questions and displaying result of the answers
 */

public class QuestionAnswerActivity extends AppCompatActivity {

    RadioButton radiobuttonAns1, radiobuttonAns2, radiobuttonAns3, radiobuttonAns4, radiobuttonAns5, radiobuttonAns6, radiobuttonAns7, radiobuttonAns8;
    Button btnNext;

    JSONObject item;
    private Toolbar mToolbar;
    private View bgViewGroup;

    /**
     * checkedOption is the 1-based option picked for the current question; isRight is 1 when it
     * matched the stored correct option and 0 otherwise, and both are saved with updateAnswer.
     */
    int checkedOption, isRight;
    int totalQuetion;

    CommonTables db;
    String categoryId;

    /**
     * Index of this category's row in the static list of QuestionAnswerFragment, used by
     * displayResult and updateTime.
     */
    int position;

    /**
     * Countdown parts drawn by setTime and stepped down by onTick, one second per tick, separately
     * from millisUntilFinished.
     */
    private long minute, hour, second;
    /**
     * Milliseconds left until the end time passed in the intent, not a clock time.
     */
    private long startTime;
    private final long interval = 1000;

    private CountDownTimer countDownTimer;

    RelativeLayout relativeLayoutBottom;

    private TextView txtHour, txtMin, txtSecond, txtQuestionNo, txtQuestion;
    private RadioGroup radioButtonGroup;
    /**
     * Correct answers so far, counting rows answered on earlier visits as well as those answered
     * now; this is the score sent or stored by displayResult.
     */
    int rightAnswer = 0;
    private boolean timerHasStarted = false;
    private int secondsLeft;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polls);

        // position and categoryId come from the intent; categoryId selects the question rows and
        // is the key for every database update.
        position = getIntent().getIntExtra("position", 0);

        db = new CommonTables(this);
        categoryId = getIntent().getStringExtra("categoryId");
        // If open fails, the trace is printed and setup goes on with the same helper.
        try {
            db.open();
        } catch (SQLException w) {
            w.printStackTrace();
        }
        bgViewGroup = findViewById(R.id.viewPollaActivity);

        try {
            AppConstant.setToolBarColorStandAloneActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setUpToolbar();

        long endTime = getIntent().getLongExtra("TimeEnd", 0);
        Log.d("Emd Time", "" + endTime);
        // The remaining time is measured from now; for example, an end time 90,000 ms ahead gives
        // startTime 90,000. With no TimeEnd extra, endTime is 0 and initializeView hides the timer
        // bar.
        startTime = endTime - System.currentTimeMillis();
        Log.d("Emd Time", "" + startTime);
        initializeView(endTime);

        // Column 5 holds the saved answer, with 0 meaning unanswered, and column 3 the correct
        // option. Answered rows add to rightAnswer when those two columns match as strings. The
        // loop stops on the first unanswered row, showing it and leaving the cursor there for the
        // Next button. If every row is answered, the cursor ends past the last row and Next does
        // nothing.
        final Cursor cursor = db.getCategoryAnswer(categoryId);
        if (cursor.moveToFirst()) {
            totalQuetion = cursor.getCount();
            do {
                if (Integer.parseInt(cursor.getString(5)) == 0) {
                    setquestion(cursor);
                    setRadioButtonUnchecked();
                    break;
                } else {
                    if (cursor.getString(3).equals(cursor.getString(5)))
                        rightAnswer++;
                }
            } while (cursor.moveToNext());
        }

        // checkedOption holds the 1-based number of the checked option. It matches the JSON keys
        // "1" to "8" and is compared with column 3 as an integer.
        radioButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.radiobuttonAns1:
                        checkedOption = 1;
                        Log.d("Case 1", "Checked");
                        break;
                    case R.id.radiobuttonAns2:
                        checkedOption = 2;
                        Log.d("Case 1", "Checked");
                        break;
                    case R.id.radiobuttonAns3:
                        checkedOption = 3;
                        Log.d("Case 1", "Checked");
                        break;
                    case R.id.radiobuttonAns4:
                        checkedOption = 4;
                        Log.d("Case 1", "Checked");
                        break;
                    case R.id.radiobuttonAns5:
                        checkedOption = 5;
                        Log.d("Case 1", "Checked");
                        break;
                    case R.id.radiobuttonAns6:
                        checkedOption = 6;
                        Log.d("Case 1", "Checked");
                        break;
                    case R.id.radiobuttonAns7:
                        checkedOption = 7;
                        Log.d("Case 1", "Checked");
                        break;
                    case R.id.radiobuttonAns8:
                        checkedOption = 8;
                        Log.d("Case 1", "Checked");
                        break;
                }
            }
        });

        // The cursor is shared with this listener; the position check keeps clicks made after the
        // last row from reading it.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((radiobuttonAns1.isChecked() || radiobuttonAns2.isChecked() || radiobuttonAns3.isChecked() || radiobuttonAns4.isChecked()
                        || radiobuttonAns5.isChecked() || radiobuttonAns6.isChecked() || radiobuttonAns7.isChecked() || radiobuttonAns8.isChecked()) && cursor.getPosition() < cursor.getCount()) {

                    // Column 3 holds the correct option as a number, so picking option 2 when
                    // column 3 is "2" counts as right.
                    if (checkedOption == Integer.parseInt(cursor.getString(3))) {
                        isRight = 1;
                        rightAnswer++;
                    }

                    // This label is set from the row just answered; setquestion then sets FINISH
                    // when the next row is the last one.
                    if (cursor.getPosition() < cursor.getCount() - 1)
                        btnNext.setText("NEXT");
                    else
                        btnNext.setText("FINISH");

                    // Column 1 is the row key. The choice and the 0 or 1 result are saved as
                    // strings before the cursor moves, so a later visit skips this row in
                    // onCreate.
                    db.updateAnswer(cursor.getString(1), "" + checkedOption, "" + isRight);

                    cursor.moveToNext();
                    if (cursor.getPosition() < cursor.getCount()) {
                        // clearCheck fires the change listener with -1, which matches no case and
                        // leaves checkedOption unchanged. So checkedOption and isRight are reset
                        // here by hand, after the answer is saved.
                        checkedOption = 0;
                        isRight = 0;
                        setquestion(cursor);
                        setRadioButtonUnchecked();
                    } else {
                        // Moving past the last row ends the quiz with the all-answered message.
                        displayResult(false);
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the seconds left before closing. Other keys return false without calling
        // super, so this method does not consume them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            updateTime();
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up button leaves the same way as back, saving the time first.
            case android.R.id.home:
                updateTime();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the row the cursor is on: its number, text from column 2, and options from the JSON
     * object in column 4, whose keys "1" to "8" map to the eight radio buttons. A key that is
     * missing, null or empty hides its button, so {"1":"Yes","2":"No"} shows two buttons and hides
     * six. If column 4 does not parse, the trace is printed and the buttons keep their previous
     * texts and visibility.
     */
    public void setquestion(Cursor cursor){

        if (cursor.getPosition() == cursor.getCount() - 1)
            btnNext.setText("FINISH");

        if (cursor.getPosition() < cursor.getCount()) {
            // Question numbers are 1-based, so position 0 shows "1. ".
            txtQuestionNo.setText((cursor.getPosition() + 1) + ". ");
            txtQuestion.setText(cursor.getString(2));
            try {
                item = new JSONObject(cursor.getString(4));
                String ans1 = item.has("1") ? item.isNull("1") ? "" : item.getString("1") : "";
                if (!ans1.equals("")) {
                    radiobuttonAns1.setVisibility(View.VISIBLE);
                    radiobuttonAns1.setText(item.has("1") ? item.isNull("1") ? "" : item.getString("1") : "");
                } else
                    radiobuttonAns1.setVisibility(View.GONE);

                String ans2 = item.has("2") ? item.isNull("2") ? "" : item.getString("2") : "";
                if (!ans2.equals("")) {
                    radiobuttonAns2.setVisibility(View.VISIBLE);
                    radiobuttonAns2.setText(item.has("2") ? item.isNull("2") ? "" : item.getString("2") : "");
                } else
                    radiobuttonAns2.setVisibility(View.GONE);

                String ans3 = item.has("3") ? item.isNull("3") ? "" : item.getString("3") : "";
                if (!ans3.equals("")) {
                    radiobuttonAns3.setVisibility(View.VISIBLE);
                    radiobuttonAns3.setText(item.has("3") ? item.isNull("3") ? "" : item.getString("3") : "");
                } else
                    radiobuttonAns3.setVisibility(View.GONE);

                String ans4 = item.has("4") ? item.isNull("4") ? "" : item.getString("4") : "";
                if (!ans4.equals("")) {
                    radiobuttonAns4.setVisibility(View.VISIBLE);
                    radiobuttonAns4.setText(item.has("4") ? item.isNull("4") ? "" : item.getString("4") : "");
                } else
                    radiobuttonAns4.setVisibility(View.GONE);

                String ans5 = item.has("5") ? item.isNull("5") ? "" : item.getString("5") : "";
                if (!ans5.equals("")) {
                    radiobuttonAns5.setVisibility(View.VISIBLE);
                    radiobuttonAns5.setText(item.has("5") ? item.isNull("5") ? "" : item.getString("5") : "");
                } else
                    radiobuttonAns5.setVisibility(View.GONE);

                String ans6 = item.has("6") ? item.isNull("6") ? "" : item.getString("6") : "";
                if (!ans6.equals("")) {
                    radiobuttonAns6.setVisibility(View.VISIBLE);
                    radiobuttonAns6.setText(item.has("6") ? item.isNull("6") ? "" : item.getString("6") : "");
                } else
                    radiobuttonAns6.setVisibility(View.GONE);

                String ans7 = item.has("7") ? item.isNull("7") ? "" : item.getString("7") : "";
                if (!ans7.equals("")) {
                    radiobuttonAns7.setVisibility(View.VISIBLE);
                    radiobuttonAns7.setText(item.has("7") ? item.isNull("7") ? "" : item.getString("7") : "");
                } else
                    radiobuttonAns7.setVisibility(View.GONE);

                String ans8 = item.has("8") ? item.isNull("8") ? "" : item.getString("8") : "";
                if (!ans8.equals("")) {
                    radiobuttonAns8.setVisibility(View.VISIBLE);
                    radiobuttonAns8.setText(item.has("8") ? item.isNull("8") ? "" : item.getString("8") : "");
                } else
                    radiobuttonAns8.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the views and, when an end time was given, starts the countdown and draws its first
     * value. With endTime 0 the timer bar is hidden and no timer exists, which displayResult and
     * onDestroy allow for.
     */
    private void initializeView(long endTime) {

        relativeLayoutBottom = (RelativeLayout) findViewById(R.id.relativeLayoutBottom);

        txtQuestionNo = (TextView) findViewById(R.id.txtQuestionNo);
        txtQuestion = (TextView) findViewById(R.id.txtQuestion);

        txtHour = (TextView) findViewById(R.id.txtHour);
        txtMin = (TextView) findViewById(R.id.txtMin);
        txtSecond = (TextView) findViewById(R.id.txtSecond);

        btnNext = (Button) findViewById(R.id.btnNext);

        radiobuttonAns1 = (RadioButton) findViewById(R.id.radiobuttonAns1);
        radiobuttonAns2 = (RadioButton) findViewById(R.id.radiobuttonAns2);
        radiobuttonAns3 = (RadioButton) findViewById(R.id.radiobuttonAns3);
        radiobuttonAns4 = (RadioButton) findViewById(R.id.radiobuttonAns4);
        radiobuttonAns5 = (RadioButton) findViewById(R.id.radiobuttonAns5);
        radiobuttonAns6 = (RadioButton) findViewById(R.id.radiobuttonAns6);
        radiobuttonAns7 = (RadioButton) findViewById(R.id.radiobuttonAns7);
        radiobuttonAns8 = (RadioButton) findViewById(R.id.radiobuttonAns8);

        radioButtonGroup = (RadioGroup) findViewById(R.id.radioButtonGroup);

        if (endTime != 0) {
            Log.d("timeVotingPadEnd", String.valueOf(endTime));
            Log.d("timeVotingPad", String.valueOf(startTime));
            countDownTimer = new MyCountDownTimer(startTime, interval);
            // On the single call from onCreate, timerHasStarted is still false, so this branch
            // starts the timer.
            if (!timerHasStarted) {
                countDownTimer.start();
                timerHasStarted = true;
            } else {
                countDownTimer.cancel();
                timerHasStarted = false;
            }
            // Splits startTime into clock parts. For 3,725,000 ms that is 3725 s, so second is 5,
            // minute is 62 % 60 = 2 and hour is 1, which setTime shows as 01:02:05.
            second = (startTime / 1000) % 60;
            minute = (startTime / (60 * 1000)) % 60;
            if ((startTime / (60 * 60 * 1000)) % 24 > 1 || (startTime / (60 * 60 * 1000)) % 24 < 24)
                hour = (startTime / (60 * 60 * 1000)) % 24;
            setTime();
        } else {
            relativeLayoutBottom.setVisibility(View.GONE);
        }

    }

    /**
     * The title and up button are set only when the layout has a toolbar.
     */
    private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setTitle(AppConstant.spanFont("Questions", this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Drives the visible countdown; its constructor takes the remaining milliseconds and the tick
     * length.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Time running out disables Next and ends the quiz with the time-up message.
            relativeLayoutBottom.setVisibility(View.GONE);
            btnNext.setClickable(false);
            btnNext.setText("Time Up");
            displayResult(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The shown seconds are stepped down by one per tick rather than read from
            // millisUntilFinished.
            second = second - 1;

            // secondsLeft holds whole seconds left and is what updateTime saves. For example,
            // 61,500 ms left gives 61.
            secondsLeft = (int) (millisUntilFinished / 1000);
            if (second < 10) {
                txtSecond.setText("0" + second);
            } else {
                txtSecond.setText("" + second);
            }

            // At zero, seconds show "00" and are reset to 60, so the next tick shows 59; a minute
            // is then taken off. Minutes roll over the same way when they reach 0 while hours
            // remain; once hour is 0, minute is no longer reset.
            if (second == 0) {
                second = 60;
                minute = minute - 1;

                if (minute < 10) {
                    txtMin.setText("0" + minute + ":");
                } else {
                    txtMin.setText(minute + ":");
                }

                if (minute == 0 && hour > 0) {
                    minute = 60;
                    hour = hour - 1;

                    if ((hour < 10)) {
                        txtHour.setText("0" + hour + ":");
                    } else {
                        txtHour.setText(hour + ":");
                    }
                }
            }
        }
    }

    /**
     * Called after each setquestion, so no option from the previous row stays checked.
     */
    public void setRadioButtonUnchecked() {
        radioButtonGroup.clearCheck();
    }

    /**
     * Ends the quiz with either message and stops the timer, so it cannot call back later. Any
     * exception here, such as from the static list lookup, is printed and no dialog is shown.
     */
    public void displayResult(boolean isTimesUp) {
        try {
            String displayMsg = "";

            if (isTimesUp) {
                displayMsg = "Time is up!";
            } else {
                displayMsg = "Answered all the questions successfully.";
            }

            relativeLayoutBottom.setVisibility(View.GONE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // The fragment's list and adapter are static, so the list row is marked attended and
            // redrawn while this activity is still open.
            QuestionAnswerFragment.quetionAnswerList.get(position).setIsAttended(1);
            QuestionAnswerFragment.adapter.notifyItemChanged(position);

            // The dialog closes only through OK, so the score is always sent or stored.
            new AlertDialog.Builder(this)
                    .setTitle("Thank You")
                    .setCancelable(false)
                    .setMessage(displayMsg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // check if the network is available
                            if (AppConstant.isNetworkAvailable(QuestionAnswerActivity.this)) {
                                new SendQuetionAnswerResultTask(rightAnswer, QuestionAnswerActivity.this, categoryId).execute();
                            }
                            // otherwise store the result in the local DB
                            else {
                                // Offline, the score is written to the local category row instead
                                // of being sent.
                                db.updateCategory(categoryId, rightAnswer, 1, 0);
                            }
                            dialog.dismiss();
                            // finish runs right after the send task is started, without waiting
                            // for it.
                            finish();
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the starting countdown in two-digit form. A zero minute or hour hides its view, and
     * since onTick only changes text, a hidden view stays hidden for the rest of the countdown.
     */
    public void setTime() {
        if (second < 10) {
            txtSecond.setText("0" + second);

        } else {
            txtSecond.setText("" + second);
        }


        if (minute > 0) {
            if (minute < 10) {
                txtMin.setText("0" + minute + ":");

            } else {
                txtMin.setText(minute + ":");
            }
        } else {
            txtMin.setVisibility(View.GONE);
        }

        if (hour > 0) {
            if (hour < 10) {
                txtHour.setText("0" + hour + ":");

            } else {
                txtHour.setText(hour + ":");
            }
        } else {
            txtHour.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching views or showing the result dialog
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Saves the seconds left to the database and to the fragment's list item, then redraws that
     * row. With no timer, secondsLeft is still 0, so 0 is saved.
     */
    public void updateTime() {
        db.updateTime(categoryId, secondsLeft);
        QuestionAnswerFragment.quetionAnswerList.get(position).setTime(secondsLeft);
        QuestionAnswerFragment.adapter.notifyItemChanged(position);
    }
}
