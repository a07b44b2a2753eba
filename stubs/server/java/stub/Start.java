/*
 * The start command (see README): starts the stand-in server, launches the app's launcher
 * activity in Robolectric (the host), follows the activity it opens, prints which activity and
 * which texts are on screen, and saves a screenshot as target/start.png.
 */
package stub;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.alrafen.autogeo.other.AlrafenModel;
import ru.ellenia.in.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        final Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host.await(launch::isFinishing);
        Activity shown = Host.follow(launch);
        Host.settle(2000);
        System.out.println("START: LaunchActivity got the stamp " + AlrafenModel.getInstance().stamp
                + " and opened " + shown.getClass().getName());
        System.out.println("START: texts on screen: " + Host.texts(shown.getWindow().getDecorView()));
        Host.screenshot(shown, "target/start.png");
        System.out.println("START: screenshot saved as target/start.png");
    }
}
