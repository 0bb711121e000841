package com.renrolia.mobbsign.view;

/**
 * Lets the app decide what the back button does.
 */
public interface MobbSignBackButtonPressedListener {
    /**
     * Tells the app that the user has pressed the "Back" button.
     */
    void onBackButtonPressed();
}
