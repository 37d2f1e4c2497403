package pest.games.KidsDraw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import joy.games.functions.DeviceIdentify;
import joy.games.functions.functions;

/**
 * The app's start under Robolectric, which stands in for the phone: brings MainActivity up
 * (create, start, resume) and prints what the app then reports of itself. Not one of the tests:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        System.out.println("package: " + activity.getPackageName());
        System.out.println("version: " + functions.GetSelfVersionName() + " (" + functions.GetSelfVersionCode() + ")");
        System.out.println("window: " + functions.getUIViewWidth() + "x" + functions.getUIViewHeight());
        System.out.println("device id: " + DeviceIdentify.GetDeviceIdentify());
    }
}
