// Stand-in for LitePal's org.litepal.LitePalDB (not served by any registry here): the name,
// version and model classes of a database that LitePal.use switches to.
package org.litepal;

import java.util.ArrayList;
import java.util.List;

public class LitePalDB {

    private final String dbName;

    private final int version;

    private final List<String> classNames = new ArrayList<>();

    /**
     * @param dbName  a plain name (kept in the app's databases folder) or an absolute file path
     * @param version schema version; a higher one adds the columns new model fields need
     */
    public LitePalDB(String dbName, int version) {
        this.dbName = dbName;
        this.version = version;
    }

    /** Maps the model class of this name to a table of this database. */
    public void addClassName(String className) {
        classNames.add(className);
    }

    public String getDbName() {
        return dbName;
    }

    public int getVersion() {
        return version;
    }

    public List<String> getClassNames() {
        return classNames;
    }
}
