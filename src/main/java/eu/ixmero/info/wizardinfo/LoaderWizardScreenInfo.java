package eu.ixmero.info.wizardinfo;

/**
 * Gets loader  parameters for Wizard screen.
 */
public class LoaderWizardScreenInfo extends WizardScreenInfo {

}
