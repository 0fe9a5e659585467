package com.eltevik.autoursys.peripherals.display.selfcheckout;

/**
 * Indicates the current state of the {@link SelfCheckoutPane}
 */
public enum CheckoutStep {
    /**
     * Use this if the self-checkout should be in waiting state
     */
    WAIT,
    /**
     * Use this if the self-checkout should show the scan page
     */
    SCAN,
    /**
     * Use this if the self-checkout should show the winner page
     */
    WINNER,
    /**
     * Use this if the self-checkout should show the page to enter the results
     */
    RESULT,
    /**
     * Use this if the game was processed to show a message to the user
     */
    DONE
}
