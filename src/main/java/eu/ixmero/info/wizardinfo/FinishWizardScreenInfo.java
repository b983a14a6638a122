package eu.ixmero.info.wizardinfo;

/**
 * Gets Finish parameters of Wizard.
 */
public class FinishWizardScreenInfo extends WizardScreenInfo {

}
