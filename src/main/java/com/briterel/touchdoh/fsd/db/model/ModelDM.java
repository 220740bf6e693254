package com.briterel.touchdoh.fsd.db.model;

/**
 * Base of every model. The DAOs map id and modifiedDateTimeStamp (int seconds) to columns of the
 * same names; each subclass DAO maps its own fields explicitly.
 */
public abstract class ModelDM {

    private int id;
    private int modifiedDateTimeStamp;

    /**
     * Stamps the model with the current time in seconds. Reading a row overwrites it.
     */
    public ModelDM() {
        this.modifiedDateTimeStamp = (int) (System.currentTimeMillis() / 1000);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getModifiedDateTimeStamp() {
        return modifiedDateTimeStamp;
    }

    public void setModifiedDateTimeStamp(int modifiedDateTimeStamp) {
        this.modifiedDateTimeStamp = modifiedDateTimeStamp;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " #" + id;
    }
}
