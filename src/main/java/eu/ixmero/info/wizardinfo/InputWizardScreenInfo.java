package eu.ixmero.info.wizardinfo;

import eu.ixmero.info.InfoListener;

/**
 * Gets the input parameter of Wizard.
 */
public class InputWizardScreenInfo extends WizardScreenInfo {

    private ChoiceWizardScreenInfo.Parameter parameter;

    private transient boolean parameterListenerAdded;

    @Override
    public final void initialize() {
        super.initialize();
        // Defaults to an empty Parameter, so the listener below always has a target.
        if (parameter == null) {
            parameter = new ChoiceWizardScreenInfo.Parameter();
        }
        // The forwarding listener is added once, on the first initialize() call.
        if (!parameterListenerAdded) {
            parameter.addListener(InfoListener.fromConsumer(o -> notifyChanged()));
            parameterListenerAdded = true;
        }
    }

}
