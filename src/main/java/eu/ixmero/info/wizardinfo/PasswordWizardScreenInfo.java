package eu.ixmero.info.wizardinfo;

/**
 * Gets password  parameters for Wizard screen.
 */
public class PasswordWizardScreenInfo extends WizardScreenInfo {

}
