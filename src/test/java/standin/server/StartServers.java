package standin.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Surefire listener: starts the stand-in servers once, outside Robolectric's sandbox, before the tests run. */
public class StartServers extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        Servers.start();
    }
}
