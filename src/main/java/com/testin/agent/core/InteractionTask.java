/*
 * Puts one interaction into the given map under "10" followed by its name, e.g. "10login" for an
 * interaction named login.
 */
package com.testin.agent.core;

import com.testin.agent.model.Interaction;

// Records an interaction in the map under "10" + its name
class InteractionTask implements Runnable {
    private InteractionMap map;
    private Interaction interaction;

    InteractionTask(InteractionMap map, Interaction interaction) {
        this.map = map;
        this.interaction = interaction;
    }

    public void run() {
        // Locking on the map object makes the put exclusive against other code that locks the same
        // map.
        synchronized (this.map) {
            this.map.put("10" + this.interaction.getName(), this.interaction);
        }
    }
}
