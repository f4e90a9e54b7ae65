/*
 * Shows, clicks and hides the floating assistant button that GoldSdk.showAssistant adds to an
 * activity's content view, its on/off switch coming from the user info saved through
 * HttpService.saveUserInfo.
 */
package com.calrenor.base.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calrenor.GoldSdk;
import com.calrenor.activity.PersonCenterActivity;
import com.calrenor.base.api.HttpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The floating assistant follows the login's switch and the game's visible flag. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

    @Test
    public void assistantShowsWhenLoginTurnsItOnAndOpensAccountCenter() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        int before = content.getChildCount();

        // assistant_onoff_control "1" in the saved login response allows the button.
        HttpService.getInstance().saveUserInfo("{\"uid\":\"7\",\"token\":\"t\",\"assistant_onoff_control\":\"1\"}");
        GoldSdk.showAssistant(game, GoldSdkAssistant.DIRECTION_RIGHT, true);
        // showAssistant adds exactly one child to the content view, and it is the last one.
        assertEquals(before + 1, content.getChildCount());
        View button = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, button.getVisibility());
        // DIRECTION_RIGHT places it at the right edge, centred vertically.
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);

        button.performClick();
        assertEquals(PersonCenterActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // Hiding sets the button GONE rather than removing it.
        GoldSdk.showAssistant(game, 0, false);
        assertEquals(View.GONE, button.getVisibility());

        // A login whose response turns the switch off: asking for the button shows nothing.
        HttpService.getInstance().saveUserInfo("{\"uid\":\"7\",\"token\":\"t\",\"assistant_onoff_control\":\"0\"}");
        GoldSdk.showAssistant(game, 0, true);
        // The button added earlier stays GONE once the switch is 0.
        assertEquals(View.GONE, button.getVisibility());
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup otherContent = other.findViewById(android.R.id.content);
        int otherBefore = otherContent.getChildCount();
        GoldSdk.showAssistant(other, 0, true);
        // For an activity without a button yet, nothing is added at all.
        assertEquals(otherBefore, otherContent.getChildCount());
    }
}
