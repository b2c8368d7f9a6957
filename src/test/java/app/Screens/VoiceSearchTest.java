/*
 * Registers a speech recognizer activity with the package manager before launch, which makes the
 * Cities microphone usable, unlike in SearchByNameTest where it is hidden. Tapping it opens Search
 * and starts the recognizer for a result. A result with two candidates is then fed back, and the
 * first one must fill the search field and the result list.
 */
package app.Screens;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import app.AppHost;
import app.AppScreens.ScreenId;
import app.RootActivity;
import app.ScreenState;
import app.StartTest;
import app.cities.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    @Test
    public void microphoneStartsTheRecognizerAndSearchesWhatItHeard() throws Exception {
        // A speech recognizer installed on the device.
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognize");
        // The recognizer intent resolves to the added component only with this action and the
        // default category, and without it the app would behave as if no recognizer were
        // installed.
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(recognizer, filter);
        Settings.setFirstRun(RuntimeEnvironment.getApplication(), 1);
        RootActivity a = AppHost.launch().get();
        AppHost.run(3000);
        assertEquals(ScreenId.SCREEN_CITIES, ScreenState.currentScreen);

        StartTest.find(a, "cities_mic").performClick();
        AppHost.run(1000);
        assertEquals(ScreenId.SCREEN_SEARCH, ScreenState.currentScreen);
        // The recognizer is started for a result, so it is taken from that queue and not from the
        // plain started activities.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());

        // Candidates come in ranked order, and only the first, "Tokyo", should end up in the
        // field.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Tokyo", "To key oh")));
        // Passing back the intent that was started matches this result to the pending request.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, heard);
        AppHost.run(2500);
        assertEquals("Tokyo", ((EditText) StartTest.find(a, "cities_et")).getText().toString());
        ListView list = (ListView) StartTest.find(a, "searchListView");
        assertEquals("Tokyo", CitiesListTest.text(list.getChildAt(0), "search_table_item_city"));
    }
}
