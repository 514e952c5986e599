package com.tallevel.consent;

/**
 * Selects the layout ConsentDialog inflates; YES_ONLY offers no disagree button.
 */
public enum DialogType {
    /**
     * Dialog with a single agree button.
     */
    YES_ONLY,

    /**
     * Dialog with agree and disagree buttons.
     */
    YES_AND_NO
}
