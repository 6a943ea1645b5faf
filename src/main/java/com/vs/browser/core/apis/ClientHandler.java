package com.vs.browser.core.apis;

/**
 * An HTTP authentication request: answer it with proceed or cancel.
 */
public interface ClientHandler {

    public void cancel();

    public void proceed(String username, String password);

    public String getHost();

    public String getRealm();
}
