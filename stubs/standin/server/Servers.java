/*
 * Starts and stops the local stand-ins for the app's servers (not reachable here): BackendServer
 * (the app, chat, library and scan HTTP APIs) and ImServer (the chat sockets), sharing one
 * in-memory store. Ports come from the system properties "standin.backend.port" (default 8089)
 * and "standin.im.port" (default 8090); the IM host the clients are told is "standin.im.host"
 * (default 127.0.0.1).
 */
package standin.server;

public class Servers {

    private static BackendServer backend;
    private static ImServer im;

    public static int backendPort() {
        return Integer.getInteger("standin.backend.port", 8089);
    }

    public static int imPort() {
        return Integer.getInteger("standin.im.port", 8090);
    }

    /** Starts both servers; does nothing when they already run. */
    public static synchronized void start() throws Exception {
        if (backend != null) {
            return;
        }
        Accounts accounts = new Accounts();
        ChatStore chat = new ChatStore();
        ImServer imServer = new ImServer(accounts, chat, System.getProperty("standin.im.host", "127.0.0.1"));
        BackendServer backendServer = new BackendServer(accounts, chat, imServer);
        backendServer.start(backendPort());
        try {
            imServer.start(imPort());
        } catch (Exception e) {
            backendServer.stop();
            throw e;
        }
        backend = backendServer;
        im = imServer;
    }

    /** Stops both servers; does nothing when they are not running. */
    public static synchronized void stop() {
        if (backend == null) {
            return;
        }
        im.stop();
        backend.stop();
        im = null;
        backend = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("standin backend on http://127.0.0.1:" + backendPort() + "/, chat socket on "
                + imPort());
        Runtime.getRuntime().addShutdownHook(new Thread(Servers::stop));
        Thread.currentThread().join();
    }
}
