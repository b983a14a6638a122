/*
 * Describes a wizard screen made of named choices, each holding parameters, and passes change
 * events upward. A parameter's event reaches its Choice's notifyChanged, and a choice's event
 * reaches the screen's notifyChanged. initialize must run before these events flow, because it
 * creates the missing list and the listeners and attaches them.
 */
package eu.ixmero.info.wizardinfo;

import eu.ixmero.info.InfoListener;
import eu.ixmero.info.InfoRegistrator;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets parameters for Wizard screen to choose from.
 */
public class ChoiceWizardScreenInfo extends WizardScreenInfo {

    private List<Choice> choices;

    /**
     * Transient, so it is not serialized; initialize recreates it when it is null.
     */
    private transient InfoListener listener;

    @Override
    public final void initialize() {
        super.initialize();
        if (choices == null) {
            choices = new ArrayList<>();
        }
        if (listener == null) {
            listener = InfoListener.fromConsumer(o -> notifyChanged());
        }
        for (Choice choice : choices) {
            // Initializing each choice here also wires its parameter listeners, so one screen
            // initialize call covers the whole tree.
            choice.initialize();
            choice.addListener(listener);
        }
    }


    public static class Parameter extends InfoRegistrator {

    }

    public static class Choice extends InfoRegistrator {

        private String name;

        private List<Parameter> parameters = new ArrayList<>();

        private transient InfoListener listener;

        @Override
        public final void initialize() {
            super.initialize();
            if (listener == null) {
                listener = InfoListener.fromConsumer(o -> notifyChanged());
            }
            for (Parameter parameter : parameters) {
                parameter.addListener(listener);
            }
        }

        @Override
        public String toString() {
            // Returns the name, which is null if none was set.
            return name;
        }
    }

}
