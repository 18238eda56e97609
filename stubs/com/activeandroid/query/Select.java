// Stand-in for ActiveAndroid: "new Select().from(Model.class)" starts a query of a model's rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
