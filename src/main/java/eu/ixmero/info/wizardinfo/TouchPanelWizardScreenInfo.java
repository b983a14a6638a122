package eu.ixmero.info.wizardinfo;

/**
 * Gets Touch Panel parameters for Wizard screen.
 */
public class TouchPanelWizardScreenInfo extends WizardScreenInfo {

}
