/*
 * Tests that the uploader sends a log file to the local SDK server and removes the file afterward.
 * Each test writes a file into the app cache through log(), starts an upload, and then polls with
 * Servers.await until a callback has fired or the file is gone. It then reads what the server got
 * through received(), which locks on servers.sdk because the upload runs off the test thread.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldenia.sdk.common.http.HttpConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import testsupport.Servers;

/** The log uploads reach the SDK server, and the log file goes once it is taken. */
@RunWith(RobolectricTestRunner.class)
public class HttpUploaderTest {
    @Rule
    public final Servers servers = new Servers();

    /**
     * Writes the text as UTF-8 to a file of this name in the app's cache folder, replacing any
     * earlier file of that name, and returns the file.
     */
    File log(String name, String text) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        return Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /**
     * Decodes the first upload the SDK server recorded as UTF-8. It returns "" when nothing has
     * arrived, so a later contains() check fails instead of throwing.
     */
    String received() {
        synchronized (servers.sdk) {
            return servers.sdk.logs.isEmpty() ? "" : new String(servers.sdk.logs.get(0), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void logFileIsUploadedThenDeleted() throws Exception {
        File file = log("game.log", "line one of the game log");
        // A one-slot array lets the anonymous callback hand back its answer, since it can only
        // capture effectively final locals; null means no callback has run yet.
        String[] answer = new String[1];
        HttpUploader uploader = new HttpUploader();
        uploader.setCallback(new HttpUploader.UploadCallback() {
            @Override public void onUploadSuccess(String code) { answer[0] = code; }
            @Override public void onUploadFailed() { answer[0] = "failed"; }
        });
        // The uuid entry of the map must show up in the uploaded body, as checked below.
        uploader.uploadLogFile(file.getPath(), null, Collections.singletonMap("uuid", "u1"));

        assertTrue(Servers.await(() -> answer[0] != null));
        assertEquals("200", answer[0]);
        assertTrue(received().contains("line one of the game log"));
        assertTrue(received().contains("u1"));
        assertFalse(file.exists());
    }

    @Test
    public void backgroundUploadDeletesTheFileEvenOnFailure() throws Exception {
        File sent = log("sent.log", "background log text");
        // This call takes no callback, so the file's deletion is the only sign that the upload has
        // finished.
        new HttpUploader().uploadFileInBackground(HttpConfig.HttpConfig.getUploadFileUrl() + "api/log/upload", sent);
        assertTrue(Servers.await(() -> !sent.exists()));
        assertTrue(received().contains("background log text"));

        File lost = log("lost.log", "never arrives");
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so this upload cannot connect; the file must still be deleted.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        new HttpUploader().uploadFileInBackground("http://127.0.0.1:" + closed + "/api/log/upload", lost);
        assertTrue(Servers.await(() -> !lost.exists()));
    }
}
