package eu.ixmero.info.wizardinfo;

import eu.ixmero.info.NamedInfo;

/**
 * Provides parameters for wizard screens.
 */
public abstract class WizardScreenInfo extends NamedInfo {

    /**
     * The constructor is protected, so only subclasses create instances, each passing null.
     */
    protected WizardScreenInfo() {
        super(null);
    }

}
