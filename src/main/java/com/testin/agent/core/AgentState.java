package com.testin.agent.core;

import android.content.Context;

import com.testin.agent.TestinAgentConfig;

// Set by the app before AgentInitializer.init: appContext is the Application
public class AgentState {
    public static Context appContext;
    public static TestinAgentConfig config;
    public static volatile boolean initialized = false;

    public static void setUp() {
        if (config == null) {
            config = new TestinAgentConfig();
        }
    }
}
