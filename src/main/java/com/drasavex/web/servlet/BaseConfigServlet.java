package com.drasavex.web.servlet;

import com.drasavex.util.StaticProperties;

import javax.servlet.http.HttpServlet;

/**
 * The base of a web application's servlets, giving them its settings.
 */
public class BaseConfigServlet extends HttpServlet {

    private static final StaticProperties _webappProperties = new StaticProperties();

    /**
     * Gets the settings of the web application: the same store as
     * <code>StaticProperties</code>.
     * @return A <code>StaticProperties</code>.
     */
    public static StaticProperties getWebappProperties() {
        return _webappProperties;
    }
}
