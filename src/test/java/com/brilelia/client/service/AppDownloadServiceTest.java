package com.brilelia.client.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.brilelia.client.Idle;
import com.brilelia.client.ui.AppInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadServiceTest {

    @Test
    public void downloadsIntoFileUtilsFileThenToastsAndStops() throws Exception {
        byte[] apk = new byte[300_000];
        new Random(7).nextBytes(apk);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File target = new File(Environment.getExternalStorageDirectory(), "brilelia/Reader.apk");
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), new byte[400_000]); // an older, longer download
        try {
            Intent it = new Intent(AppInfo.getContext(), AppDownloadService.class)
                    .putExtra("Key_App_Name", "Reader")
                    .putExtra("Key_Down_Url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
            AppDownloadService service = Robolectric.buildService(AppDownloadService.class, it)
                    .create().startCommand(0, 1).get();
            assertTrue(Idle.until(() -> shadowOf(service).isStoppedBySelf()
                    && ShadowToast.getTextOfLatestToast() != null, 10000));
            assertTrue(ShadowToast.getTextOfLatestToast().contains("下载完成"));
            assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
