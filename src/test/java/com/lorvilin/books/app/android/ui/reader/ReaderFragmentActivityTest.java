package com.lorvilin.books.app.android.ui.reader;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static com.lorvilin.books.app.android.TestBackend.EPUB;
import static com.lorvilin.books.app.android.TestBackend.idle;
import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading the book aloud: the text comes from the book's search index, one fragment after another. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReaderPage.RecordingWebView.class, ReaderFragmentActivityTest.SpeakingTextToSpeech.class})
public class ReaderFragmentActivityTest {
    private TestBackend backend;
    private ReaderPage page;

    /** Robolectric's TextToSpeech has no engine to ask whether it speaks: it speaks from its first utterance until stopped. */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            return getLastSpokenText() != null && !isStopped();
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        TestBackend.signIn();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        TestBackend.download(library, EPUB);
        waitFor("the search index", () -> ReaderPage.searchIndex(library).exists());
        page = ReaderPage.openDownloaded(library);
        page.show("1");
    }

    @After
    public void tearDown() {
        page.close();
        backend.stop();
    }

    @Test
    public void readsThePageAloudFromTheIndexMovesOnAndStops() throws Exception {
        String heading = "Chapter 1: The Harbour Light";
        shadowOf(page.reader).clickMenuItem(R.id.action_tts);
        answerTopLeft(heading);
        SpeakingTextToSpeech engine = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(1, requests());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);   // the engine is ready: the request goes on
        idle();
        assertEquals(2, requests());
        answerTopLeft(heading);
        assertEquals(Arrays.asList(heading), engine.getSpokenTextList());

        String headingPlace = parent(heading), paragraphPlace = parent("Every evening at dusk");
        runUntil(() -> headingPlace.equals(page.sent("KaizenReadiumHelpers.highlightAndNav", 1)));   // the engine starts the heading
        runUntil(() -> engine.getSpokenTextList().size() == 2);   // and finishes it: the next fragment is spoken
        assertTrue(engine.getSpokenTextList().get(1).startsWith("Every evening at dusk"));
        runUntil(() -> paragraphPlace.equals(page.sent("KaizenReadiumHelpers.highlightAndNav", 1)));

        shadowOf(page.reader).clickMenuItem(R.id.action_tts);
        idle();
        assertTrue(engine.isStopped());
        assertEquals(2, engine.getSpokenTextList().size());
        assertTrue(page.scripts().get(page.scripts().size() - 1).contains("KaizenReadiumHelpers.clearTTSFragmentHighlight()"));
    }

    /** The page answers the request for the words at its top left, with the place of the first. */
    private void answerTopLeft(String words) throws Exception {
        assertTrue(page.scripts().get(page.scripts().size() - 1).contains("KaizenReadiumHelpers.getPageTopLeftInfo()"));
        page.bridge().setPageTopLeftInfo(new JSONObject().put("contentCFI", page.range(words).getString("contentCFI")).toString(), words);
    }

    private int requests() {
        int n = 0;
        for (String script : page.scripts()) if (script.contains("KaizenReadiumHelpers.getPageTopLeftInfo()")) n++;
        return n;
    }

    /** The element that holds the text, as the index places it. */
    private String parent(String text) throws Exception {
        String cfi = page.range(text).getString("contentCFI");
        return cfi.substring(0, cfi.indexOf(','));
    }

    /** Runs the main looper's tasks one at a time until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(condition.getAsBoolean());
    }
}
