// Stand-in of the host platform: runs SQL with parameters on the in-memory H2 database whose
// tables the data file creates.
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import kd.bos.stub.Store;

public class DB {
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = Store.connection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
