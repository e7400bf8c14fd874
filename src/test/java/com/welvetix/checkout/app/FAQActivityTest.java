/*
 * Launches FAQActivity through Robolectric the way the launcher would, then checks what the screen
 * does. It covers questions paired with their answers, the question-to-answer map after
 * buildCompufacilList, the analytics event logged when an answer is tapped, the home button, and
 * the log tag used by L. Log output is read back through ShadowLog.
 */
package com.welvetix.checkout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    private FAQActivity activity;
    private ExpandableListView list;

    @Before
    public void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welvetix.checkout.app");
        // Fails unless the app's launch intent targets FAQActivity.
        assertEquals(FAQActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(FAQActivity.class, launcher).setup().get();
        list = activity.findViewById(R.id.list_faq);
    }

    @Test
    public void showsCheckoutQuestionsWithTheirAnswers() {
        String[] questions = activity.getResources().getStringArray(R.array.faq_group_checkout);
        String[] answers = activity.getResources().getStringArray(R.array.faq_children_checkout);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(questions.length, adapter.getGroupCount());
        // Questions and answers are paired by index, with exactly one answer per question.
        for (int i = 0; i < questions.length; i++) {
            assertEquals(questions[i], ((TextView) adapter.getGroupView(i, false, null, list)).getText().toString());
            assertEquals(1, adapter.getChildrenCount(i));
            assertEquals(answers[i], ((TextView) adapter.getChildView(i, 0, true, null, list)).getText().toString());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.textView1).getVisibility());
    }

    @Test
    public void appendedListKeepsEachAnswerWithItsQuestion() throws Exception {
        activity.buildCompufacilList();
        // listData is private, so it is read by reflection.
        Field data = FAQActivity.class.getDeclaredField("listData");
        data.setAccessible(true);
        Map<?, ?> answers = (Map<?, ?>) data.get(activity);
        String[] checkout = activity.getResources().getStringArray(R.array.faq_children_checkout);
        String[] compufacil = activity.getResources().getStringArray(R.array.faq_children_compufacil);
        // Checks that appending keeps each answer keyed by its own question: the third checkout
        // answer and the first Compufacil answer.
        assertEquals(List.of(checkout[2]), answers.get("Como envio o comprovante?"));
        assertEquals(List.of(compufacil[0]), answers.get("Como vinculo minha conta Compufacil?"));
    }

    @Test
    public void tappingAnAnswerLogsItsQuestion() {
        list.expandGroup(1);
        View answer = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        // expandGroup must come first, because only then does the child have a flat list position.
        // That position is computed from the packed group/child position so the click lands on the
        // right row.
        list.performItemClick(answer, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Only the newest FirebaseAnalytics entry is checked. It should be the event "faq" with
        // selected_question set to the tapped group, 1.
        assertEquals("faq Bundle[{selected_question=1}]", events.get(events.size() - 1).msg);
    }

    @Test
    public void homeButtonClosesTheScreen() {
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // clickMenuItem passes android.R.id.home to onOptionsItemSelected, which should call
        // finish().
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logsUnderSpeedPayTag() {
        L.d("venda");
        L.e("falha", new Exception());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SpeedPay");
        // Entries come back in logging order, so index 0 is the L.d call and index 1 the L.e call.
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals(Log.ERROR, logs.get(1).type);
    }
}
