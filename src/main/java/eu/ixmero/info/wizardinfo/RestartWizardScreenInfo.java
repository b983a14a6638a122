package eu.ixmero.info.wizardinfo;

/**
 * Gets restart  parameters for Wizard screen.
 */
public class RestartWizardScreenInfo extends WizardScreenInfo {

}
