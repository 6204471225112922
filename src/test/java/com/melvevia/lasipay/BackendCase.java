package com.melvevia.lasipay;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;

import launch.LasipayHost;
import stubs.lasipay.LasipayServer;

// The screens' tests: the backend stand-in started before each one, its first user signed in, stopped after
public abstract class BackendCase {

    protected LasipayServer server;
    protected JsonObject user;

    @Before
    public void startBackend() throws Exception {
        server = LasipayHost.startServer();
        user = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
        LasipayHost.signIn(user.deepCopy());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    // the user signed in again with a session the backend doesn't know
    protected void signInStranger() {
        JsonObject stranger = user.deepCopy();
        stranger.addProperty("session", "0000");
        LasipayHost.signIn(stranger);
    }
}
