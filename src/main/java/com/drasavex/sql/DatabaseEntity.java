package com.drasavex.sql;

import java.sql.SQLException;
import java.util.Date;

/**
 * An object kept in one row of a database: <code>init()</code> loads it,
 * <code>save()</code> inserts it when it is new and updates it otherwise.
 */
public abstract class DatabaseEntity {

    private long _id;
    private DBHandle _db;
    private int _status;
    private Date _creationDate;
    private Date _lastUpdated;

    /**
     * Constructor for a new entity, with an id of <code>-1</code>.
     * @param db A <code>DBHandle</code>.
     */
    public DatabaseEntity(DBHandle db) {
        this(-1, db);
    }

    /**
     * Constructor that takes an <code>id</code> and a <code>DBHandle</code>.
     * @param id A <code>long</code>.
     * @param db A <code>DBHandle</code>.
     */
    public DatabaseEntity(long id, DBHandle db) {
        _id = id;
        _db = db;
    }

    /**
     * Initializes the object with the information in the database.
     * @throws SQLException
     * @throws NoDataException If there is no such row.
     */
    public abstract void init() throws SQLException, NoDataException;

    /**
     * Updates the row of this object.
     * @throws SQLException
     */
    protected abstract void update() throws SQLException;

    /**
     * Inserts this object as a new row and sets its id.
     * @throws SQLException
     */
    protected abstract void insert() throws SQLException;

    /**
     * Inserts this object if it is new (id <code>-1</code>), updates it
     * otherwise.
     * @throws SQLException
     */
    public void save() throws SQLException {
        if (_id == -1) {
            insert();
        } else {
            update();
        }
    }

    public void setId(long id) {
        _id = id;
    }

    public long getId() {
        return _id;
    }

    public DBHandle getDBHandle() {
        return _db;
    }

    public void setStatus(int status) {
        _status = status;
    }

    public int getStatus() {
        return _status;
    }

    public void setCreationDate(Date date) {
        _creationDate = date;
    }

    public void setLastUpdated(Date date) {
        _lastUpdated = date;
    }
}
