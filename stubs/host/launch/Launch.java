package launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for the device: Robolectric hosts the app here. Runs the class {@code launch.<run>} (a Runnable),
 * e.g. {@code mvn -q test -Dtest=Launch -Drun=App -Dactivity=MembershipActivity}; see the README.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        String name = System.getProperty("run", "App");
        ((Runnable) Class.forName("launch." + name).getDeclaredConstructor().newInstance()).run();
    }
}
