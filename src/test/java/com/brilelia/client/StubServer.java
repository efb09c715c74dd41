package com.brilelia.client;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app's server replacement (stubs/server/server.py, http on 127.0.0.1:80 and https on
 * :443) once per JVM, or joins the one already answering there (other test runs on this machine
 * may share it). The server stops by itself once no joined JVM is left; the shutdown hook leaves it.
 */
public final class StubServer {
    private static final String STARTED = "brilelia.stubserver.started";

    private StubServer() {
    }

    public static void start() {
        // A JVM-wide lock (an interned literal) and flag: Robolectric may load this class in more
        // than one class loader.
        synchronized (STARTED) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            long pid = ProcessHandle.current().pid();
            File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));
            String store = System.getProperty("javax.net.ssl.trustStore");
            File tls = store != null ? new File(store).getAbsoluteFile().getParentFile() : new File(base, "target/tls");
            long deadline = System.currentTimeMillis() + 20000;
            Process process = null;
            try {
                if (!new File(tls, "server.crt").exists()) {
                    new ProcessBuilder("bash", "stubs/server/make_tls.sh", tls.getPath()).directory(base)
                            .inheritIO().start().waitFor();
                }
                while (!call("attach", pid).startsWith("brilelia-stub-server")) {
                    if (System.currentTimeMillis() > deadline) {
                        throw new IllegalStateException("stub server not listening; see " + tls + "/../stub-server.log");
                    }
                    // Started anew only while none runs: a start that loses the port to another JVM's ends at once.
                    if (process == null || !process.isAlive()) {
                        process = new ProcessBuilder("python3", "-u", "stubs/server/server.py", "--tls", tls.getPath(),
                                "--parent-pid", String.valueOf(pid)).directory(base).redirectErrorStream(true)
                                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(tls.getParentFile(), "stub-server.log")))
                                .start();
                    }
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                throw new IllegalStateException("stub server", e);
            }
            System.setProperty(STARTED, "true");
            final Process own = process;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                if (call("detach", pid).equals("brilelia-stub-server 0") && own != null) {
                    own.destroy();
                }
            }));
        }
    }

    /** GET /_stub/attach|detach?pid=N on the server; "" when nothing answers. */
    private static String call(String what, long pid) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/_stub/" + what + "?pid=" + pid).openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        }
    }
}
