/*
 * Tests the problem-report screen: a filled form leaves as a mail intent, wrapped in a chooser
 * unless an activity that handles such mail is registered, and an empty form shows an error dialog
 * and starts nothing. report() builds a fresh screen for each send, so the same text can be
 * reported twice in one test.
 */
package com.lanvilor.music.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import com.lanvilor.music.LibraryTestBase;
import com.lanvilor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A problem report goes out as an email with the account and device details. */
@RunWith(RobolectricTestRunner.class)
public class ReportByEmailActivityTest extends LibraryTestBase {

    /**
     * Types the text into the form and clicks the menu item with id 0, which both tests use as the
     * send action.
     */
    private ReportByEmailActivity report(String text) {
        ReportByEmailActivity activity = Robolectric.buildActivity(ReportByEmailActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText1)).setText(text);
        shadowOf(activity).clickMenuItem(0);
        return activity;
    }

    @Test
    public void reportIsMailedWithTheAccountAndDevice() throws Exception {
        report("It stops");
        // With no matching mail activity registered, the screen starts a chooser whose
        // EXTRA_INTENT holds the actual send intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {app.getString(R.string.app_report_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject must end with the base class's email address.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(email));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must begin with this exact prefix, including the account, the plan string and
        // version 1.0; the body itself is the assertion message, so a failure prints it.
        assertTrue(body, body.startsWith("User's info: " + email + "/" + app.getString(R.string.current_plan_simple)
                + "\nUser's message: It stops\nInformation about app: 1.0\n"));

        // with Gmail installed the report goes straight to it
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        // Registers an activity and an ACTION_SEND filter for message/rfc822, so that the second
        // report is expected to target that component directly instead of a chooser.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gmail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("message/rfc822");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gmail, send);
        report("It stops");
        assertEquals(gmail, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void emptyReportIsRefused() {
        report("");
        // An empty text must not start any activity; it shows an AlertDialog with the empty-text
        // error message instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.report_problem_form_error_empty_text),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }
}
