/*
 * Tracks named interactions in a raw HashMap and starts a task thread for each one that is added
 * or refreshed. add rejects a name already present. refresh removes the entry and starts a task
 * for a new Interaction that keeps the old id. getItemsBefore lists entries older than a given
 * time, and the public methods are synchronized on the map.
 */
package com.testin.agent.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.testin.agent.apm.task.TaskThreadFactory;
import com.testin.agent.model.Interaction;
import com.testin.agent.util.Logger;

// Interactions are keyed by "10" + interaction name
public class InteractionMap extends HashMap {
    private void startTask(Interaction interaction) {
        Thread taskThread = new TaskThreadFactory().newThread(new InteractionTask(this, interaction));
        taskThread.start();
    }

    /**
     * Returns null when the name is absent.
     */
    private Interaction removeInteraction(String interactionName) {
        Interaction interaction = null;
        if (containsKey("10" + interactionName)) {
            interaction = (Interaction) get("10" + interactionName);
            remove("10" + interactionName);
        }
        return interaction;
    }

    /**
     * Each item is formatted as id###name. The comparison is strict, so an interaction at exactly
     * endTime is left out.
     */
    public synchronized List getItemsBefore(long endTime) {
        List items = new ArrayList();
        for (Object item : entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            if (((Interaction) entry.getValue()).getTime() < endTime) {
                items.add(((Interaction) entry.getValue()).getId() + "###" + ((Interaction) entry.getValue()).getName());
            }
        }
        return items;
    }

    /**
     * On a duplicate name it logs and returns false; a task starts only for a new entry.
     */
    public synchronized boolean add(String interactionName) {
        boolean flag = false;
        if (containsKey("10" + interactionName)) {
            Logger.log("You had set the Interaction with the same name of " + interactionName);
        } else {
            Interaction interaction = new Interaction(interactionName);
            put("10" + interactionName, interaction);
            startTask(interaction);
            flag = true;
        }
        return flag;
    }

    /**
     * The new Interaction goes only to the task and not back into the map, so the name can be
     * added again afterwards.
     */
    public synchronized void refresh(String interactionName) {
        Interaction interaction = removeInteraction(interactionName);
        if (interaction != null) {
            startTask(new Interaction(interactionName, interaction.getId()));
        }
    }
}
