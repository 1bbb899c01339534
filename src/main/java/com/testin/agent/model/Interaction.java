package com.testin.agent.model;

import java.util.UUID;

// A named user interaction; a refreshed one keeps its id and gets a new time
public class Interaction {
    private String name;
    private String id;
    private long time;

    public Interaction(String name) {
        this(name, UUID.randomUUID().toString());
    }

    public Interaction(String name, String id) {
        this.name = name;
        this.id = id;
        this.time = System.currentTimeMillis();
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public long getTime() {
        return this.time;
    }
}
