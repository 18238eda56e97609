// Stand-in for ActiveAndroid: the base class of stored models (row id, save, delete).
package com.activeandroid;

public abstract class Model {
    /** Row id; null until the model is saved or when it was not loaded from the database. */
    private transient Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    public final Long save() {
        mId = TableInfo.of(getClass()).save(this, mId);
        return mId;
    }

    public final void delete() {
        TableInfo info = TableInfo.of(getClass());
        ActiveAndroid.getDatabase().execSQL("DELETE FROM " + info.getTableName() + " WHERE Id=?", new Object[]{mId});
    }

    @Override
    public String toString() {
        return TableInfo.tableName(getClass()) + "@" + mId;
    }
}
