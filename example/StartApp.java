import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.weltanor.chigger.apss2016.Activities.Navigation;
import com.weltanor.chigger.apss2016.R;
import com.weltanor.chigger.apss2016.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone would, with Robolectric as its host: the stand-in server up, the launcher
 * screen (Navigation) created and resumed, the main looper run until the first sync has registered the
 * device; then it prints what the main menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandIn.ready();
        final Navigation screen = Robolectric.buildActivity(Navigation.class).setup().get();
        StandIn.waitFor(() -> screen.database.getUserId() != 0 && !screen.dialog.isShowing());
        System.out.println("Synced " + screen.database.getAllVersions().length() + " tables, device registered as user "
                + screen.database.getUserId());
        int[] buttons = {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5,
                R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
        for (int i = 0; i < buttons.length; i++) {
            View button = screen.findViewById(buttons[i]);
            System.out.println("button " + (i + 1) + ": " + button.getContentDescription());
        }
    }
}
