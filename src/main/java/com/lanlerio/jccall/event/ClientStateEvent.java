/*
 * Fixed to CLIENT_STATE_CHANGE. Both states are the SDK's raw int codes, so listeners can react to
 * the transition and not only to the new state.
 */
package com.lanlerio.jccall.event;

/**
 * The Juphoon client's state changed from oldState to state.
 */
public class ClientStateEvent extends JcEvent {

    public final int state;

    public final int oldState;

    public ClientStateEvent(int state, int oldState) {
        super(EventType.CLIENT_STATE_CHANGE);
        this.state = state;
        this.oldState = oldState;
    }
}
