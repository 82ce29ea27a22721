/*
 * Tests the quiz reached from the quiz drawer item of MainActivity. Each test signs in, resets the
 * server and launches MainActivity with the network off. A test may then add a one-question
 * category to the server's queAns data before openCategory clicks that category's row and builds
 * QuestionAnswerActivity from the intent it starts. The tests cover answering and scoring with the
 * result sent back to the server, finishing before a timed category's limit, and the limit running
 * out.
 */
package com.rallelin.boafocus2015.QuetionAnswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.missicon2015.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.StandInServer;

/** The quiz, its categories from the stand-in, timed questions and the result sent back. */
@RunWith(AppTestRunner.class)
public class QuestionAnswerFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        server = StandIn.server();
        // launchOffline turns the network back on after the launch, so fetches made later still
        // reach the server.
        main = StandIn.launchOffline(app);
    }

    /**
     * Waits for the named row because the list fills after the drawer item is picked. The row is
     * fetched again for the click, since row returns null whenever it is missing.
     */
    private QuestionAnswerActivity openCategory(String name) throws Exception {
        StandIn.openDrawerItem(main, R.id.drawerQuiz);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerQuetionAnswer);
        StandIn.waitUntil(() -> StandIn.row(list, R.id.txtCategory, name) != null);
        StandIn.row(list, R.id.txtCategory, name).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(QuestionAnswerActivity.class, next).setup().get();
    }

    /** The attended tick of the category's row in the launcher's quiz list. */
    private int tick(String name) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerQuetionAnswer);
        // Throws a NullPointerException if the row is not currently shown, because row then
        // returns null.
        return StandIn.row(list, R.id.txtCategory, name).findViewById(R.id.imageViewAttended).getVisibility();
    }

    private static AlertDialog result() {
        // Robolectric's latest alert dialog, which is the quiz's result dialog once an answer or
        // the timer ends the quiz.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A category of one question, open until the given time. */
    private void addTimedCategory(String id, String name, long end) throws Exception {
        // Appends a category whose date and times are strings of epoch milliseconds. It holds one
        // question whose id is the category id followed by "1", e.g. 6031 for 603, and whose
        // single option, 1, is also its right answer.
        server.data.getJSONArray("queAns").put(new JSONObject()
                .put("category", new JSONObject().put("id", id).put("name", name)
                        .put("date", "1447977600000").put("start_time", "1447977600000").put("end_time", String.valueOf(end)))
                .put("questions", new JSONArray().put(new JSONObject().put("id", id + "1").put("category_id", id)
                        .put("que", "Fastest?").put("ans", "1").put("option", new JSONObject().put("1", "Yes")))));
    }

    @Test
    public void answersAreCheckedStoredAndScoredByTheServer() throws Exception {
        // Cardiology basics stays open until a far-future time, so it is listed alongside the seed
        // categories and can be searched for at the end.
        addTimedCategory("603", "Cardiology basics", 4102444800000L);
        QuestionAnswerActivity quiz = openCategory("Anaesthesia basics");
        assertEquals(View.GONE, tick("Anaesthesia basics"));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.relativeLayoutBottom).getVisibility());
        assertEquals("Which gas is an inhaled anaesthetic?", ((TextView) quiz.findViewById(R.id.txtQuestion)).getText().toString());
        // The first question has fewer than four options, so the fourth radio button is hidden.
        assertEquals(View.GONE, quiz.findViewById(R.id.radiobuttonAns4).getVisibility());

        ((RadioButton) quiz.findViewById(R.id.radiobuttonAns2)).setChecked(true);
        quiz.findViewById(R.id.btnNext).performClick();
        // Question numbers show as the number, a dot and a space, e.g. "2. " for the second
        // question.
        assertEquals("2. ", ((TextView) quiz.findViewById(R.id.txtQuestionNo)).getText().toString());
        ((RadioButton) quiz.findViewById(R.id.radiobuttonAns2)).setChecked(true);
        quiz.findViewById(R.id.btnNext).performClick();

        assertEquals("Answered all the questions successfully.", shadowOf(result()).getMessage().toString());
        // The launcher's row for this category gains its attended tick before the result dialog is
        // confirmed.
        StandIn.waitUntil(() -> tick("Anaesthesia basics") == View.VISIBLE);
        result().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitUntil(() -> server.data.getJSONArray("quizResults").length() == 1);
        JSONObject score = server.data.getJSONArray("quizResults").getJSONObject(0);
        // The server records one right answer out of the two given, for user 101 as saved by
        // signIn.
        assertEquals(1, score.getInt("right"));
        assertEquals("101", score.getString("user"));

        // The row of the category taken is rebound to one not taken.
        StandIn.search(main, "Cardio");
        // The search narrows the list, so the row view that showed the taken category is rebound
        // to Cardiology basics, which must appear without the tick.
        StandIn.waitUntil(() -> StandIn.row((RecyclerView) main.findViewById(R.id.recyclerQuetionAnswer), R.id.txtCategory, "Cardiology basics") != null);
        assertEquals(View.GONE, tick("Cardiology basics"));
    }

    @Test
    public void finishingBeforeTheLimitStopsTheClock() throws Exception {
        // This category closes 60 seconds after now.
        addTimedCategory("602", "Lightning round", System.currentTimeMillis() + 60000);
        QuestionAnswerActivity quiz = openCategory("Lightning round");
        ((RadioButton) quiz.findViewById(R.id.radiobuttonAns1)).setChecked(true);
        quiz.findViewById(R.id.btnNext).performClick();
        AlertDialog done = result();
        // Back does not dismiss the result dialog; it stays showing.
        done.onBackPressed();
        assertTrue(done.isShowing());
        // Advancing the main looper's clock past the 60-second limit would bring up a new dialog
        // if the timer were still running. The latest dialog staying the same shows that the timer
        // stopped when the quiz was finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(done, result());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog still sends exactly one result.
        StandIn.waitUntil(() -> server.data.getJSONArray("quizResults").length() == 1);
    }

    @Test
    public void timeRunningOutEndsTheQuiz() throws Exception {
        addTimedCategory("602", "Lightning round", System.currentTimeMillis() + 60000);
        openCategory("Lightning round");
        // With no answer given, advancing 61 seconds passes the end time and the quiz shows Time
        // is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Time is up!", shadowOf(result()).getMessage().toString());
    }
}
