// Stand-in for ActiveAndroid: "new Delete().from(Model.class)" starts a delete of a model's rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
