package com.renrolia.mobbsign.view;

/**
 * Tool type and action are passed as plain int codes.
 */
public interface MobbSignToolTypeUsedListener {
    /**
     * Callback that will be called when a tool is used.
     * @param toolType identifier of tool that is currently being used
     * @param toolAction action performed with the tool
     */
    void onToolTypeUsed(int toolType, int toolAction);
}
