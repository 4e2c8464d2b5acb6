package ciss.phase_viewer.inputinterface;

import java.util.EventObject;

/**
 * tells that an entry of an input interface changed; the source is the input interface.
 */
public class InputInterfaceEntryChangeEvent extends EventObject {
    public InputInterfaceEntryChangeEvent(Object source) {
        super(source);
    }
}
