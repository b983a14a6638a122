package eu.ixmero.info.wizardinfo;

/**
 * Gets Sticker parameters for Wizard screen.
 */
public class StickerWizardScreenInfo extends WizardScreenInfo {

}
