/*
 * Shows a single notification message, received as the message extra from the notification list,
 * under a toolbar whose up arrow closes the screen.
 */
package com.rallelin.boafocus2015.Notification;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.missicon2015.R;

public class NotificationMessageView extends AppCompatActivity {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Colouring is attempted before setContentView. A failure prints its stack trace and
            // the screen still opens.
            AppConstant.setToolBarColorStandAloneActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_messageview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.messageViewToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);


        TextView txtView = (TextView) findViewById(R.id.txtViewMessage);

        try {
            // A missing extra yields null, which leaves the text view empty.
            String message = getIntent().getStringExtra("message");
            txtView.setText(message);
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate finishes this activity, which returns to the
            // previous screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }


}
