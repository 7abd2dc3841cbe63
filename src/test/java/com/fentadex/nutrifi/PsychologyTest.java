/*
 * Walks through the psychology self-assessment. openTopic signs in, opens the Psychology entry
 * from home, taps a topic cell in the grid and builds the questionnaire that tap starts. statement
 * scrolls to a row and returns its checkbox once the RecyclerView has bound it. submit taps the
 * button, reads the dialog's message and confirms it. The tests check that five ticked statements
 * lead to booking an appointment, that none lead home, and that ticks taken back or made in
 * another instance are not counted.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fentadex.nutrifi.webservices.ChildActivity;
import com.fentadex.pnataraj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PsychologyTest extends AppTestCase {

    /** Opens the topics from home and taps topic TOPIC; returns its self-assessment. */
    private ChildActivity openTopic(int topic, String name) {
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.open("Psychology");
        // Each screen is built from the intent the previous one started, as a real launch would
        // be.
        AdultPsychologyActivity topics = Robolectric.buildActivity(AdultPsychologyActivity.class, waitForStart(home)).setup().get();
        RecyclerView grid = topics.findViewById(R.id.recycler_view1);
        // Grid cells exist only after layout, so this waits for the cell at this position; the
        // name check catches a change in the grid's order.
        waitFor(() -> grid.findViewHolderForAdapterPosition(topic) != null);
        TextView cell = (TextView) grid.findViewHolderForAdapterPosition(topic).itemView;
        assertEquals(name, cell.getText().toString());
        cell.performClick();
        return Robolectric.buildActivity(ChildActivity.class, waitForStart(topics)).setup().get();
    }

    private static CheckBox statement(ChildActivity questions, int index) {
        RecyclerView list = questions.findViewById(R.id.expandableListView);
        // Scrolling first makes rows below the visible area get bound; otherwise
        // findViewHolderForAdapterPosition returns null for them.
        list.scrollToPosition(index);
        waitFor(() -> list.findViewHolderForAdapterPosition(index) != null);
        return (CheckBox) list.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Submits and answers the dialog with OK; returns the dialog's message. */
    private static String submit(ChildActivity questions) {
        questions.findViewById(R.id.button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    @Test
    public void fiveTrueStatementsOnDepressionLeadToBooking() {
        ChildActivity questions = openTopic(0, "DEPRESSION");
        assertEquals("I am feeling dull and sad than usual", statement(questions, 0).getText().toString());
        // Ticks statements 0 through 4.
        for (int i = 0; i < 5; i++) {
            statement(questions, i).performClick();
        }
        assertEquals("It seems, you are having some issue. For a better understanding you should consult a psychologist.",
            submit(questions));
        assertEquals(AddAppointmentActivity.class.getName(), waitForStart(questions).getComponent().getClassName());
    }

    @Test
    public void noTrueStatementLeadsHome() {
        ChildActivity questions = openTopic(5, "MARITAL PROBLEMS");
        assertEquals("My partner and I have frequent arguments and fights which last for few days.",
            statement(questions, 0).getText().toString());
        assertEquals("Not under any psychological risk.", submit(questions));
        assertEquals(MainActivity.class.getName(), waitForStart(questions).getComponent().getClassName());
    }

    /** Ticks taken back, and those of an earlier questionnaire, do not count. */
    @Test
    public void onlyStatementsTickedNowCount() {
        // Both instances are built from this one intent, so they show the same questionnaire.
        Intent anxiety = new Intent(app, ChildActivity.class).putExtra("position", 5);
        ChildActivity earlier = Robolectric.buildActivity(ChildActivity.class, anxiety).setup().get();
        for (int i = 0; i < 4; i++) {
            statement(earlier, i).performClick();
        }
        // A second instance starts with nothing ticked, so the four ticks in the earlier instance
        // do not carry over.
        ChildActivity questions = Robolectric.buildActivity(ChildActivity.class, anxiety).setup().get();
        assertEquals(false, statement(questions, 0).isChecked());
        // Ticks 5 through 9, then takes back 9 and 5, leaving three ticked (6, 7 and 8), which the
        // result reports as no risk.
        for (int i = 5; i < 10; i++) {
            statement(questions, i).performClick();
        }
        statement(questions, 9).performClick();
        statement(questions, 5).performClick();
        assertEquals("Not under any psychological risk.", submit(questions));
    }
}
