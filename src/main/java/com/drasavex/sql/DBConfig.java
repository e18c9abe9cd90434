package com.drasavex.sql;

/**
 * Where a database is: its JDBC url and the user and password to
 * connect with.
 */
public class DBConfig {

    private String _url;
    private String _user;
    private String _password;

    /**
     * Constructor that takes the <code>url</code>, <code>user</code> and
     * <code>password</code> of a database.
     * @param url A JDBC url.
     * @param user A <code>String</code> user name.
     * @param password A <code>String</code> password.
     */
    public DBConfig(String url, String user, String password) {
        _url = url;
        _user = user;
        _password = password;
    }

    /**
     * Gets the JDBC url of the database.
     * @return A <code>String</code>.
     */
    public String getUrl() {
        return _url;
    }

    /**
     * Gets the user to connect with.
     * @return A <code>String</code>.
     */
    public String getUser() {
        return _user;
    }

    /**
     * Gets the password to connect with.
     * @return A <code>String</code>.
     */
    public String getPassword() {
        return _password;
    }
}
