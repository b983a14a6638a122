package eu.ixmero.info.wizardinfo;

/**
 * Gets Config and license parameters for Wizard.
 */
public class ConfigAndLicenseWizardScreenInfo extends WizardScreenInfo {

}
