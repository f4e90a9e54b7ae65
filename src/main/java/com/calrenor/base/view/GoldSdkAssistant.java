/*
 * Lays one ImageView over the game activity's content view and moves it to the left or right edge
 * on each show call. The button is created and added to the view tree on the first visible show
 * and is reused afterwards. Hiding only sets it to GONE, so it stays in the activity's hierarchy.
 * A tap opens the personal-info screen through GoldSdk.
 */
package com.calrenor.base.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrenor.GoldSdk;
import com.calrenor.activity.R;
import com.calrenor.base.utils.BitmapUtils;
import com.calrenor.base.utils.SdkState;

/**
 * Floating assistant button laid over the game's activity. It shows only while the game asks for it
 * and the server's assistant switch (controlInfo.getAssistant_onoff_control) is on; a tap opens the
 * account center.
 */
public class GoldSdkAssistant {
    /** direction value that docks the button at the right edge; any other value docks it left. */
    public static final int DIRECTION_RIGHT = 1;

    private final Activity activity;
    /**
     * Null until the first visible show. After that it stays attached to this activity's content
     * view.
     */
    private ImageView button;

    public GoldSdkAssistant(Activity activity) {
        this.activity = activity;
    }

    /**
     * Puts the button at the side direction gives (vertically centred), or hides it when visible
     * is false or the assistant switch is off.
     */
    public void show(int direction, boolean visible) {
        // Hiding only changes visibility, so a later visible call reuses the same view without
        // adding it again.
        if (!visible || !SdkState.controlInfo.getAssistant_onoff_control()) {
            if (button != null) {
                button.setVisibility(View.GONE);
            }
            return;
        }
        if (button == null) {
            button = new ImageView(activity);
            button.setImageResource(R.drawable.sdk_assistant_button);
            button.setContentDescription(activity.getString(R.string.sdk_assistant_description));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoldSdk.showPersonalInfo(activity);
                }
            });
            // The content view is the activity's FrameLayout root, which is why
            // FrameLayout.LayoutParams are used below.
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(button);
        }
        // 48 is scaled by the screen density on each show, so a changed density is picked up.
        int size = BitmapUtils.dimensionToPixels(48, activity.getResources().getDisplayMetrics().density);
        int side = direction == DIRECTION_RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        button.setLayoutParams(new FrameLayout.LayoutParams(size, size, side | Gravity.CENTER_VERTICAL));
        button.setVisibility(View.VISIBLE);
        // Keeps the button above views the game added to the content view later.
        button.bringToFront();
    }
}
