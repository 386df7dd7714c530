package rs.brivirio.tiger.Common;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import rs.brivirio.tiger.AppHost;

/** Test-only helpers for the background jobs' tests: the host's part of a download. */
final class Jobs {
    private Jobs() {
    }

    static Scheduler scheduler(AppHost host) {
        for (Service service : host.services) {
            if (service instanceof Scheduler) {
                return (Scheduler) service;
            }
        }
        throw new AssertionError("Scheduler not started");
    }

    /** The last broadcast the app sent with this action, or null. */
    static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * The host's part of a download, which Robolectric's DownloadManager does not do: the file the
     * download service would have written at the request's destination, then its completion
     * broadcast.
     */
    static File completeDownload(String url, byte[] content) throws IOException {
        long id = idOf(url);
        DownloadManager.Request request = downloads().getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        File file = new File(shadow.getDestination().getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return file;
    }

    /** The id of the download requested for url, or -1. */
    static long idOf(String url) {
        for (long id = 0; id < 10000; id++) {
            DownloadManager.Request request = downloads().getRequest(id);
            if (request != null && url.equals(shadowOf(request).getUri().toString())) {
                return id;
            }
        }
        return -1;
    }

    static byte[] zip(String name, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
