package com.renrolia.mobbsign.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Custom view for a button that, when pressed or disabled, will have an overlay on it.
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);

        // Only this constructor lowers the minimum width; inflated buttons keep the theme minimum.
        this.setMinWidth(10);
        this.setMinimumWidth(10);

    }
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Every background is wrapped so that it follows the pressed and disabled states; null clears it.
        super.setBackgroundDrawable(background == null ? null : new SAutoBgButtonBackgroundDrawable(background));
    }
    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Background drawable that tints itself when pressed and becomes translucent when disabled.
     */
    protected class SAutoBgButtonBackgroundDrawable extends LayerDrawable {

        /**
         * 100 of 255 leaves the disabled button at roughly 40 percent opacity.
         */
        protected int disabledAlpha = 100; // 0..255, where 0 is fully transparent and 255 is fully opaque
        protected int enabledAlpha = 255;
        /**
         * Multiplies each channel by light gray to darken the pressed look, then adds 1 to the
         * blue channel.
         */
        protected ColorFilter colorFilter = new LightingColorFilter(
                Color.LTGRAY /* mul */,
                1 /* add */
        );


        public SAutoBgButtonBackgroundDrawable(Drawable d) {
            //so we can call setColorFilter (via mutate)
            super(new Drawable[] { d });
        }


        @Override
        protected boolean onStateChange(int[] states) {
            boolean enabled = false;
            boolean pressed = false;


            // the views must have state_enabled or enable this,
            // this is a really common gotcha
            for (int state : states) {
                if (state == android.R.attr.state_enabled)
                    enabled = true;
                else if (state == android.R.attr.state_pressed)
                    pressed = true;
            }

            // So we don't need to create a constant state for every drawable,
            // we mutate will essentially inflate a seperate state drawable
            // from the original one... ok to call every time.
            //
            mutate();
            // Pressed keeps the current alpha, which is 255 after any enabled, not-pressed state.
            if (enabled && pressed) {

                setColorFilter(colorFilter);

            } else if (!enabled) {

                setColorFilter(null);
                setAlpha(disabledAlpha);
            } else {
                setColorFilter(null);
                setAlpha(enabledAlpha);
            }

            invalidateSelf();

            // Invalidating comes first so the redraw shows the new filter.
            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            // Must also always say we are stateful.
            return true;
        }
    }
}
