/*
 * Exercises several Flutter-side shapes of ObjectHolder: an SQLite error record, a message channel
 * over a messenger and UTF-8 codec, accessibility text turned into spans, formatted logging, and a
 * loader pair that locates the engine library. Each test builds the holder with the constructor
 * its shape needs and reads the results back through the holder's generic slots. Log output is
 * read from Robolectric's ShadowLog under the flutter tag.
 */
package app.util.holder

import android.text.SpannableString
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import io.flutter.view.m_2
import io.flutter.view.o_2
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import libraryinstall.LibraryInstaller
import libraryloading.SystemLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import standin.StandInMessenger
import standin.Utf8Codec
import support.Logger

@RunWith(RobolectricTestRunner::class)
class FlutterSideTest {
    private fun flutterLogs() = ShadowLog.getLogsForTag("flutter").map { it.msg }

    private inline fun <reified T : Any> spans(text: SpannableString) =
        text.getSpans(0, text.length, T::class.java).map { Triple(it, text.getSpanStart(it), text.getSpanEnd(it)) }

    @Test
    fun setErrorRecordsSqliteError() {
        val holder = ObjectHolder("query", arrayOf("1"), "extra", null)
        val error = RuntimeException("disk I/O")
        // setError is expected to overwrite the first slot with the code sqlite_error, the third
        // with the message and the fourth with the throwable.
        holder.setError(error, "disk I/O error")
        assertEquals("sqlite_error", holder.first)
        assertEquals("disk I/O error", holder.third)
        assertEquals(error, holder.fourth)
    }

    @Test
    fun channelRoundTrip() {
        val holder = ObjectHolder(StandInMessenger(), "chan", Utf8Codec, null)
        var received: Any? = null
        var replied: Any? = null
        // getCallbacks sets the channel's handler and registerCallback sends with a reply
        // callback. Both run on this thread here, so received and replied are set before the
        // asserts.
        holder.getCallbacks { message, reply -> received = message; reply.reply("re:$message") }
        holder.registerCallback("hi") { replied = it }
        assertEquals("hi", received)
        assertEquals("re:hi", replied)
    }

    @Test
    fun channelClearedAndQueuedHandlers() {
        val messenger = StandInMessenger()
        val plain = ObjectHolder(messenger, "chan", Utf8Codec, null)
        val received = mutableListOf<Any?>()
        plain.getCallbacks { message, _ -> received.add(message) }
        plain.registerCallback("no reply wanted", null)
        assertEquals(listOf<Any?>("no reply wanted"), received)
        // Passing null clears the handler. A later send then gets a null reply, so replied turns
        // from none to null and received is unchanged.
        plain.getCallbacks(null)
        var replied: Any? = "none"
        plain.registerCallback("after clear") { replied = it }
        assertEquals(listOf<Any?>("no reply wanted"), received)
        assertNull(replied)

        // A queued handler runs on the task queue's own thread, so the test waits on a latch for
        // up to five seconds.
        val queued = ObjectHolder(messenger, "queued", Utf8Codec, messenger.makeBackgroundTaskQueue())
        var handlerThread: Thread? = null
        var queuedReply: Any? = null
        val done = CountDownLatch(1)
        queued.getCallbacks { message, reply -> handlerThread = Thread.currentThread(); reply.reply("re:$message") }
        queued.registerCallback("bg") { queuedReply = it; done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals("re:bg", queuedReply)
        assertNotEquals(Thread.currentThread(), handlerThread)
    }

    @Test
    fun accessibilityTextSpans() {
        // The spell-out attribute covers 6 to 11 (world) and the French locale attribute covers 0
        // to 5 (hello).
        val attributes = listOf(o_2(6, 11, o_2.Type.SPELLOUT), m_2(0, 5, "fr"))
        val text = ObjectHolder("hello world", attributes, "de", "https://a.example", 0).toSpannableString()!!
        val tts = spans<TtsSpan>(text).single()
        // A spell-out attribute is expected to become a verbatim TtsSpan over the same range.
        assertEquals(TtsSpan.TYPE_VERBATIM, tts.first.type)
        assertEquals(6 to 11, tts.second to tts.third)
        val locales = spans<LocaleSpan>(text).map { Triple(it.first.locale, it.second, it.third) }.toSet()
        // The holder's own locale, de, spans the whole text (0 to 11), alongside the attribute's
        // French span.
        assertEquals(setOf(Triple(Locale.FRENCH, 0, 5), Triple(Locale.GERMAN, 0, 11)), locales)
        val url = spans<URLSpan>(text).single()
        assertEquals(Triple("https://a.example", 0, 11), Triple(url.first.url, url.second, url.third))
    }

    @Test
    fun spanRulesSkipMissingParts() {
        // Null text gives null, even when a locale and a URL are present.
        assertNull(ObjectHolder(null, null, "de", "https://a.example", 0).toSpannableString())
        // Empty locale and URL strings add no spans at all.
        val text = ObjectHolder("plain", null, "", "", 0).toSpannableString()!!
        assertEquals("plain", text.toString())
        assertEquals(0, text.getSpans(0, text.length, Any::class.java).size)
    }

    @Test
    fun logFormatsInUsLocaleAndNeedsLogger() {
        val saved = Locale.getDefault()
        // Under a German default, %,d and %.1f would give 12.345 and 1,5. The expected 12,345 at
        // 1.5 shows the log formats in the US locale.
        Locale.setDefault(Locale.GERMANY)
        try {
            ObjectHolder(null, null, null, object : Logger {}, 0).log("%,d at %.1f", 12345, 1.5)
            // With a null logger nothing is written, so only one line is expected.
            ObjectHolder(null, null, null, null, 0).log("unlogged %d", 1)
        } finally {
            Locale.setDefault(saved)
        }
        assertEquals(listOf("12,345 at 1.5"), flutterLogs())
    }

    @Test
    fun libraryFileIsInLibDirectory() {
        // Kind 8 is expected to hold a SystemLoader and a LibraryInstaller.
        val holder = ObjectHolder(8)
        assertTrue(holder.second is SystemLoader && holder.third is LibraryInstaller)
        val context = RuntimeEnvironment.getApplication()
        // The library file is libflutter.so inside the app's private lib directory.
        assertEquals(File(context.getDir("lib", 0), "libflutter.so"), holder.getLibraryFile(context))
    }
}
