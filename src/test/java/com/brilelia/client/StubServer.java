package com.brilelia.client;

import java.io.File;
import java.net.Socket;

/**
 * Starts the app's server replacement (stubs/server/server.py, http on 127.0.0.1:80 and https on
 * :443) once per JVM; with --parent-pid it stops by itself when this JVM ends.
 */
public final class StubServer {
    private static final String STARTED = "brilelia.stubserver.started";
    private static final String PROCESS = "brilelia.stubserver.process";

    private StubServer() {
    }

    public static void start() {
        // A JVM-wide lock (an interned literal) and flag: Robolectric may load this class in more
        // than one class loader.
        synchronized (STARTED) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));
            String store = System.getProperty("javax.net.ssl.trustStore");
            File tls = store != null ? new File(store).getAbsoluteFile().getParentFile() : new File(base, "target/tls");
            long deadline = System.currentTimeMillis() + 20000;
            try {
                if (!new File(tls, "server.crt").exists()) {
                    new ProcessBuilder("bash", "stubs/server/make_tls.sh", tls.getPath()).directory(base)
                            .inheritIO().start().waitFor();
                }
                // An earlier run's server may still be going down: wait until the port is free.
                while (answers()) {
                    waitUntil(deadline, tls);
                }
                Process process = new ProcessBuilder("python3", "-u", "stubs/server/server.py", "--tls", tls.getPath(),
                        "--parent-pid", String.valueOf(ProcessHandle.current().pid())).directory(base)
                        .redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(tls.getParentFile(), "stub-server.log")))
                        .start();
                System.getProperties().put(PROCESS, process);
                // A server that could not listen ends at once: that fails without waiting.
                while (!answers()) {
                    waitUntil(process.isAlive() ? deadline : 0, tls);
                }
            } catch (Exception e) {
                throw new IllegalStateException("stub server", e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    /**
     * Stops the server, so that the app's requests fail as on a dead connection, until the returned
     * handle is closed; closing starts a new server from the seed data.
     */
    public static AutoCloseable down() throws InterruptedException {
        synchronized (STARTED) {
            Process process = (Process) System.getProperties().remove(PROCESS);
            if (process != null) {
                process.destroy();
                process.waitFor();
            }
            System.clearProperty(STARTED);
        }
        return StubServer::start;
    }

    private static void waitUntil(long deadline, File tls) throws InterruptedException {
        if (System.currentTimeMillis() > deadline) {
            throw new IllegalStateException("stub server not listening; see " + tls + "/../stub-server.log");
        }
        Thread.sleep(100);
    }

    private static boolean answers() {
        try (Socket s = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
