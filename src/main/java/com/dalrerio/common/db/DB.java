/*
 * Builds SQL text for SELECT, UPDATE and DELETE from fluent calls on one JDBC connection, runs
 * INSERT statements and raw queries, and calls stored procedures through a callable statement.
 * Builder calls such as select, from, where, like, having and set add SQL fragments to
 * per-instance lists and put bound values into separate parameter lists. A compile step joins the
 * fragments in clause order, stores the text and merged parameters as lastQuery and lastParams,
 * then reset() clears the builder. An execute step prepares lastQuery, binds lastParams by
 * position and closes the statement. Procedure mode is entered by prepareCall and left when the
 * callable statement is closed.
 */
package com.dalrerio.common.db;

import com.dalrerio.common.db.dto.MapRecordsConverter;
import com.dalrerio.common.db.dto.Page;
import com.dalrerio.common.db.dto.ResultSetConverter;
import com.dalrerio.common.utils.Miscellaneous;
import com.dalrerio.common.web.WebRequest;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance holds mutable builder state and one current statement, so queries built on it
 * cannot overlap; each successful terminal call (get, update, delete, insert, query) clears the
 * state built before it.
 */
public class DB {

    private static final Log log = LogFactory.getLog(DB.class);

    /**
     * When true, get() prints the compiled SELECT to standard output before running it.
     */
    private boolean debug = false;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    private Connection connection = null;

    private String appName;
    private String dbConfig;
    /**
     * Current prepared statement, reassigned by each execute method and closed in its finally
     * block; the field keeps the closed statement afterwards.
     */
    private PreparedStatement stmt = null;
    private DBFactory.DBType dbType;

    public enum DBType {
        MYSQL, POSTGRESQL, ORACLE
    }

    /**
     * QUERY builds and runs generated SQL; PROC, set by prepareCall, makes get() read from the
     * callable statement instead, and reset() returns to QUERY.
     */
    private Mode mode = Mode.QUERY;

    private enum Mode {
        QUERY, PROC
    }

    private CallableStatement callable = null;
    private String procedure = null;
    /**
     * Out-parameter index from setOutParams; it starts at 0 and reset() sets it to -1, and get()
     * treats any value below 1 as a procedure that returns its result set directly.
     */
    private int outPosition;
    private int outType;
    /**
     * lim 0 means no LIMIT clause, and offset is emitted only when lim is also positive.
     */
    private long offset = 0;
    private long lim = 0;
    private String order = "ASC";
    private boolean distinct = false;
    private String[] froms;
    /**
     * Entries already carry their AND/OR prefix; the AND-style methods leave the prefix off only
     * when the list is empty, so compiling just joins entries with spaces.
     */
    private ArrayList<String> wheres = new ArrayList<String>();
    private String[] selects;
    private ArrayList<String> joins = new ArrayList<String>();
    private String[] groupby;
    private ArrayList<String> havings = new ArrayList<String>();
    private String[] orderby;

    private ArrayList<String> sets = new ArrayList<String>();

    /**
     * Bound values are kept per clause so each compile step can concatenate them in the order
     * their placeholders appear in the SQL.
     */
    private ArrayList<Object> whereParams = new ArrayList<Object>();
    private ArrayList<Object> havingParams = new ArrayList<Object>();
    private ArrayList<Object> setParams = new ArrayList<Object>();
    /**
     * Parameters paired with lastQuery; bindParams binds element i to placeholder i + 1.
     */
    private List<Object> lastParams = new ArrayList<Object>();

    /**
     * get() restores a new MapRecordsConverter after every run, so a converter passed to
     * setRecordConverter applies to the next get() only; query() uses the current one without
     * restoring it.
     */
    private ResultSetConverter recordsConverter = new MapRecordsConverter();

    private String lastQuery = null;

    public DB(Connection conn) throws DBException {
        this.connection = conn;
    }

    /**
     * Column names are the request keys in entrySet order and values become placeholders, e.g.
     * {name=Ann, age=null} gives (name, age) VALUES (?, null) with one bound value Ann. Returns
     * the generated key read from column "id", or -1 if no row was affected or no key came back.
     */
    public long insert(String table, WebRequest options) throws DBException {
        StringBuilder sb = new StringBuilder();
        StringBuilder vsb = new StringBuilder();
        sb.append("INSERT INTO\n")
                .append(table)
                .append("\n(\n");

        vsb.append("\nVALUES\n")
                .append("(\n");

        boolean firstEntry = true;
        List<Object> params = new ArrayList<Object>();
        for (Map.Entry<String, Object> e : options.entrySet()) {
            if (!firstEntry) {
                sb.append(",\n");
                vsb.append(",\n");
            }
            firstEntry = false;
            sb.append(e.getKey());
            vsb.append(placeholder(e.getValue(), params));
        }
        sb.append("\n)");
        vsb.append("\n)\n");

        setLastQuery(String.format("%s%s", sb.toString(), vsb.toString()), params);
        // The compiled text and parameters already sit in lastQuery/lastParams, so clearing the
        // builder here loses nothing needed for execution.
        reset();
        long recordId = -1;
        try {
            stmt = connection.prepareStatement(lastQuery, new String[]{"id"});
            bindParams(stmt);
            int affected = stmt.executeUpdate();
            if (affected > 0) {
                ResultSet generatedKeys = stmt.getGeneratedKeys();
                if (null != generatedKeys && generatedKeys.next()) {
                    recordId = generatedKeys.getLong(1);
                }
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        } finally {
            closeStatement();
        }
        return recordId;
    }

    /**
     * Runs the given SQL with no bound parameters, because setLastQuery(q) pairs it with an empty
     * list, and reset() discards any pending where/having values. Returns null instead of a Page
     * when the result has no rows.
     */
    public Page query(String q) throws DBException {
        setLastQuery(q);
        reset();
        Page records = null;
        try {
            stmt = connection.prepareStatement(lastQuery);
            bindParams(stmt);
            ResultSet rs = stmt.executeQuery();
            if (!rs.isBeforeFirst()) {
                records = null;
            } else {
                records = recordsConverter.toObject(rs);
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        } finally {
            closeStatement();
        }
        return records;
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public DB setRecordConverter(ResultSetConverter rsc) {
        recordsConverter = rsc;
        return this;
    }

    public DB limit(long lim) {
        this.lim = lim;
        return this;
    }

    public DB limit(long lim, long offset) {
        this.lim = lim;
        this.offset = offset;
        return this;
    }

    /**
     * Splits on commas and trims each piece, so "id, name" becomes [id, name]; with no select call
     * the compiled query uses *.
     */
    public DB select(String select) {
        selects = trim(select.split(","));
        return this;
    }

    public DB from(String from) {
        froms = trim(from.split(","));
        return this;
    }

    /**
     * A column without a trailing operator gets " =" appended, and the prefix depends on earlier
     * conditions, e.g. where("age >", 18) then where("name", "Ann") gives "age > ?" and "AND name
     * = ?" with values 18 and Ann. A null value writes the literal null and binds nothing.
     */
    public DB where(String column, Object value) {
        value = placeholder(value, whereParams);
        column = (hasOperator(column)) ? column : String.format("%s =", column);
        addWheres((wheres.size() > 0) ? String.format("AND %s %s", column, value) : String.format("%s %s", column, value));

        return this;
    }

    /**
     * Adds a raw condition with no bound value; any literal must already be written into the text.
     */
    public DB where(String column) {
        addWheres((wheres.size() > 0) ? String.format("AND %s", column) : String.format("%s", column));
        return this;
    }

    /**
     * Assignments are comma-joined after SET, e.g. set("name", "Ann") gives "name = ?" with Ann
     * bound, while set("name", null) gives "name = null".
     */
    public DB set(String column, Object value) {
        value = placeholder(value, setParams);
        column = (hasOperator(column)) ? column : String.format("%s =", column);
        addSets(String.format("%s %s", column, value));

        return this;
    }

    /**
     * The value is written straight into the SQL text with no placeholder, e.g. set("hits", "hits
     * + 1", true) gives "hits = hits + 1".
     */
    public DB set(String column, Object value, boolean pass) {
        column = (hasOperator(column)) ? column : String.format("%s =", column);
        addSets(String.format("%s %s", column, value));

        return this;
    }

    /**
     * Always OR-prefixed and always uses =, e.g. orWhere("id", 5) gives "OR id=?" with 5 bound.
     */
    public DB orWhere(String column, Object value) {
        value = placeholder(value, whereParams);
        addWheres(String.format("OR %s=%s", column, value));
        return this;
    }

    /**
     * value goes inside the parentheses as given, so it must already be SQL literals, such as
     * quote("a,b") giving IN ('a','b').
     */
    public DB whereIn(String column, String value) {
        addWheres((wheres.size() > 0) ? String.format("AND %s IN (%s)", column, value) : String.format("%s IN (%s)", column, value));
        return this;
    }

    public DB whereNotIn(String column, String value) {
        addWheres((wheres.size() > 0) ? String.format("AND %s NOT IN (%s)", column, value) : String.format("%s NOT IN (%s)", column, value));
        return this;
    }

    public DB orWhereIn(String column, String value) {
        addWheres(String.format("OR %s IN (%s)", column, value));
        return this;
    }

    public DB orWhereNotIn(String column, String value) {
        addWheres(String.format("OR %s NOT IN (%s)", column, value));
        return this;
    }

    /* LIKE STATEMENT WITH CONTROL FOR AT SYMBOL
     * position = {left|right|both}
     * left     = '%value'
     * right    = 'value%'
     * both     = '%value%'
     */
    public DB like(String column, String value, String position) {
        // position gans left|right|both

        String entry = "";

        // position matches case-insensitively as left/l, right/r or both/b; @ marks the wildcard
        // and cleanAt turns it into %, so like("name", "bob", "right") binds "bob%". Any @ already
        // inside value also becomes %.
        if (position.equalsIgnoreCase("left") || position.equalsIgnoreCase("l")) {
            entry = (wheres.size() > 0) ? String.format("AND %s LIKE ?", column) : String.format("%s LIKE ?", column);
            whereParams.add(cleanAt("@" + value));
        }

        if (position.equalsIgnoreCase("right") || position.equalsIgnoreCase("r")) {
            entry = (wheres.size() > 0) ? String.format("AND %s LIKE ?", column) : String.format("%s LIKE ?", column);
            whereParams.add(cleanAt(value + "@"));
        }

        if (position.equalsIgnoreCase("both") || position.equalsIgnoreCase("b")) {
            entry = (wheres.size() > 0) ? String.format("AND %s LIKE ?", column) : String.format("%s LIKE ?", column);
            whereParams.add(cleanAt("@" + value + "@"));
        }

        addWheres(cleanAt(entry));

        return this;

    }

	/*= or like side
     * position = {left|right|both}
	 *left     = '%value'
	 *right    = 'value%'
	 *both     = '%value%'
	 */

    public DB orLike(String column, String value, String position) {
        // position gans left|right|both
        String entry = "";

        // Same position mapping as like, but the entry is always OR-prefixed, so it attaches to an
        // earlier condition.
        if (position.equalsIgnoreCase("left") || position.equalsIgnoreCase("l")) {
            entry = String.format("OR %s LIKE ?", column);
            whereParams.add(cleanAt("@" + value));
        }

        if (position.equalsIgnoreCase("right") || position.equalsIgnoreCase("r")) {
            entry = String.format("OR %s LIKE ?", column);
            whereParams.add(cleanAt(value + "@"));
        }

        if (position.equalsIgnoreCase("both") || position.equalsIgnoreCase("b")) {
            entry = String.format("OR %s LIKE ?", column);
            whereParams.add(cleanAt("@" + value + "@"));
        }

        addWheres(cleanAt(entry));
        return this;
    }

	/* not like || = or not like
     * position = {left|right|both}
	 * left     = '%value'
	 * right    = 'value%'
	 * both     = '%value%'
	 */

    public DB orNotLike(String column, String value, String position) {
        // position gans left|right|both
        String entry = "";

        // Like orLike but negated; the value binds with % placed by position in the same way.
        if (position.equalsIgnoreCase("left") || position.equalsIgnoreCase("l")) {
            entry = String.format("OR %s  NOT LIKE ?", column);
            whereParams.add(cleanAt("@" + value));
        }

        if (position.equalsIgnoreCase("right") || position.equalsIgnoreCase("r")) {
            entry = String.format("OR %s  NOT LIKE ?", column);
            whereParams.add(cleanAt(value + "@"));
        }

        if (position.equalsIgnoreCase("both") || position.equalsIgnoreCase("b")) {
            entry = String.format("OR %s  NOT LIKE ?", column);
            whereParams.add(cleanAt("@" + value + "@"));
        }

        addWheres(cleanAt(entry));
        return this;
    }

	/* not like||and not like
	 * position = {left|right|both}
	 * left     = '%value'
	 * rignt    = 'value%' 
	 * both     = '%value%'
	 */

    public DB notLike(String column, String value, String position) {
        // position gans left|right|both
        String entry = "";

        // AND-prefixed unless it is the first condition, with the same % placement as like.
        if (position.equalsIgnoreCase("left") || position.equalsIgnoreCase("l")) {
            entry = (wheres.size() > 0) ? String.format("AND %s NOT LIKE ?", column) : String.format("%s NOT LIKE ?", column);
            whereParams.add(cleanAt("@" + value));
        }

        if (position.equalsIgnoreCase("right") || position.equalsIgnoreCase("r")) {
            entry = (wheres.size() > 0) ? String.format("AND %s  NOT LIKE ?", column) : String.format("%s  NOT LIKE ?", column);
            whereParams.add(cleanAt(value + "@"));
        }

        if (position.equalsIgnoreCase("both") || position.equalsIgnoreCase("b")) {
            entry = (wheres.size() > 0) ? String.format("AND %s  NOT LIKE ?", column) : String.format("%s  NOT LIKE ?", column);
            whereParams.add(cleanAt("@" + value + "@"));
        }
        addWheres(cleanAt(entry));
        return this;
    }

    public DB groupBy(String columns) {
        groupby = trim(columns.split(","));
        return this;
    }

    /**
     * direction replaces the current order only when Miscellaneous.isNull reports it is not null,
     * and it is written once after the whole list, e.g. orderBy("a, b", "DESC") compiles to ORDER
     * BY a,b DESC.
     */
    public DB orderBy(String columns, String direction) {
        orderby = trim(columns.split(","));
        order = !Miscellaneous.isNull(direction) ? direction : order;
        return this;
    }

    public DB orderBy(String columns) {
        orderby = trim(columns.split(","));

        return this;
    }

    /**
     * Unlike where, a column without an operator gets "=" with no space, e.g. having("total", 3)
     * gives "total= ?"; conditions end up inside HAVING ( ... ).
     */
    public DB having(String column, Object value) {
        value = placeholder(value, havingParams);
        column = (hasOperator(column)) ? column : String.format("%s=", column);
        addHavings((havings.size() > 0) ? String.format("AND %s %s", column, value) : String.format("%s %s", column, value));
        return this;
    }

    public DB orHaving(String column, Object value) {
        value = placeholder(value, havingParams);
        column = (hasOperator(column)) ? column : String.format("%s=", column);
        addHavings(String.format("OR %s %s", column, value));
        return this;

    }

    /**
     * An empty list gives the empty string; otherwise the elements are joined with the separator.
     */
    public static String join(List<String> l, String separator) {
        if (l.size() < 1) {
            return "";
        }

        return String.join(separator, l);
    }

    public static String join(List<String> l) {
        return join(l, ",");
    }

    public static String join(String[] arr, String separator) {
        return join(Arrays.asList(arr), separator);
    }

    /**
     * Splits on commas and single-quotes each piece without trimming, e.g. "a,b'c" gives
     * 'a','b''c' and "a, b" gives 'a',' b'; null or empty input gives ''.
     */
    public static String quote(String string) {
        String simplified = "";
        if (Miscellaneous.isNullOrEmpty(string)) {
            return "''";
        }
        if (string.contains(",")) {
            String[] arr = string.split(",");
            for (int i = 0; i < arr.length; i++) {
                arr[i] = stringWrap(arr[i]);
            }
            simplified = join(arr);
        } else {
            simplified = stringWrap(string);
        }
        return simplified;
    }

    /**
     * type is written before JOIN, e.g. join("b", "a.id = b.a_id", "LEFT") gives LEFT JOIN b ON
     * a.id = b.a_id; joins bind no parameters.
     */
    public DB join(String table, String condition, String type) {
        joins.add(String.format("%s JOIN %s ON %s", type, table, condition));
        return this;
    }

    public DB distinct() {
        distinct = true;
        return this;
    }

    /**
     * procedure is the JDBC call text as given; the statement is scroll-insensitive and read-only,
     * and PROC mode lets setOutParams, setInParams and get() work on it.
     */
    public DB prepareCall(String procedure) throws DBException {
        try {
            this.procedure = procedure;
            mode = Mode.PROC;

            callable = connection.prepareCall(this.procedure, ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            return this;
        } catch (SQLException ex) {
            throw new DBException(ex);
        }

    }

    /**
     * Must follow prepareCall; the recorded position is what getInt, getLong, getString,
     * getBoolean and get() read back after execution.
     */
    public DB setOutParams(int position, int type) throws DBException {
        if (mode != Mode.PROC) {
            throw new DBException("setOutParams is only applicable in Procedure mode");
        }
        try {
            callable.registerOutParameter(position, type);

            this.outPosition = position;
            this.outType = type;

            return this;
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }

    /**
     * Keys are parameter positions as numeric strings; the mode check throws DBException directly,
     * which the SQLException catch does not wrap.
     */
    public DB setInParams(WebRequest in) throws DBException {
        try {
            if (mode != Mode.PROC) {
                throw new DBException("setInParams is only applicable in Procedure mode");
            }
            decorateCallWithInParams(in);
            return this;
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }

    /**
     * Executes, reads the out parameter registered by setOutParams, then closes and resets, so
     * each prepared call runs once; prepareCall must come first because callable is otherwise
     * null.
     */
    public int getInt() throws DBException {
        try {
            callable.execute();

            return callable.getInt(this.outPosition);
        } catch (SQLException ex) {
            throw new DBException(ex);
        } finally {
            closeCallableStatement();
        }
    }

    public long getLong() throws DBException {
        try {
            callable.execute();

            return callable.getLong(this.outPosition);
        } catch (SQLException ex) {
            throw new DBException(ex);
        } finally {
            closeCallableStatement();
        }
    }

    /**
     * Runs the procedure for its side effects only, then closes and resets like the getters.
     */
    public void call() throws DBException {
        try {
            callable.execute();
        } catch (SQLException ex) {
            throw new DBException(ex);
        } finally {
            closeCallableStatement();
        }
    }

    public String getString() throws DBException {
        try {
            callable.execute();

            return callable.getString(this.outPosition);
        } catch (SQLException ex) {
            throw new DBException(ex);
        } finally {
            closeCallableStatement();
        }
    }

    public boolean getBoolean() throws DBException {
        try {
            callable.execute();

            return callable.getBoolean(this.outPosition);
        } catch (SQLException ex) {
            throw new DBException(ex);
        } finally {
            closeCallableStatement();
        }
    }

    /**
     * Each key is parsed with Integer.parseInt as a position, so a non-numeric key throws
     * NumberFormatException, which is not an SQLException. String values bind through setString
     * with r.param(key); Integer, Long and Boolean values bind through setObject with the matching
     * typed getter; values of other types are not bound.
     */
    private void decorateCallWithInParams(WebRequest r) throws SQLException {
        for (Map.Entry<String, Object> o : r.entrySet()) {
            int position = Integer.parseInt(o.getKey());

            if (o.getValue() instanceof String) {
                callable.setString(position, r.param(o.getKey()));
            }

            if (o.getValue() instanceof Integer) {
                callable.setObject(position, r.getInt(o.getKey()));
            }

            if (o.getValue() instanceof Long) {
                callable.setObject(position, r.getLong(o.getKey()));
            }

            if (o.getValue() instanceof Boolean) {
                callable.setObject(position, r.getBoolean(o.getKey()));
            }
        }
    }

	/*
     * clean the @symbol
	 * replace @ bymeans of % for like statement
	 *
	 * */

    private String cleanAt(String string) {
        return string.replace("@", "%");
    }

    private static boolean isString(Object o) {

        return o instanceof String;
    }

    private static boolean isArray(Object o) {
        return o instanceof Object[];
    }

    /**
     * Doubles embedded single quotes, e.g. O'Neil becomes 'O''Neil'.
     */
    private static String stringWrap(Object o) {
        String raw = String.valueOf(o);
        return String.format("'%s'", raw.replace("'", "''"));
    }

    /**
     * In QUERY mode compiles and runs the built SELECT; in PROC mode runs the prepared call. The
     * result set goes through recordsConverter either way.
     */
    public Page get() throws DBException {
        Page records = null;
        ResultSet rs = null;
        try {
            if (mode == Mode.QUERY) {
                // Checked before compileSelect, so the failure path skips compiling, but the
                // finally block still resets the builder.
                if (Miscellaneous.isNull(froms) || froms.length < 1) {
                    throw new DBException("No table specified for select statement.");
                }
                compileSelect();
                if (debug) {
                    System.out.println(lastQuery);
                }

                stmt = connection.prepareStatement(lastQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_READ_ONLY);
                bindParams(stmt);

                rs = stmt.executeQuery();

                records = recordsConverter.toObject(rs);
            } else {
                // Below 1 means no out parameter was registered and the call returns rows itself;
                // otherwise the registered out parameter holds the result set, read through
                // getObject and cast.
                if (outPosition < 1) {
                    rs = callable.executeQuery();
                } else {
                    callable.execute();
                    rs = (ResultSet) callable.getObject(this.outPosition);

                }
                records = recordsConverter.toObject(rs);
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        } finally {
            // closeCallableStatement also calls reset(), so builder state and procedure mode are
            // cleared even when an exception was thrown.
            recordsConverter = new MapRecordsConverter();
            closeStatement();
            closeCallableStatement();
        }
        return records;
    }

    /**
     * Replaces any tables given earlier with from().
     */
    public Page get(String tableName) throws DBException {
        if (Miscellaneous.isNullOrEmpty(tableName)) {
            throw new DBException("No table specified for select statement.");
        }
        this.froms = new String[]{tableName};
        return get();

    }

    /**
     * The empty-sets check runs before compileUpdate, so on that failure the builder state is
     * kept. Example: set("a", 1).where("id", 2).update("t") gives UPDATE t SET a = ? WHERE id = ?
     * with values 1, 2.
     */
    public int update(String table) throws DBException {
        if (Miscellaneous.isNull(sets) || sets.size() < 1) {
            throw new DBException("No fields to be set in update statement.");
        }
        compileUpdate(table);
        int affectedRow = 0;

        try {
            stmt = connection.prepareStatement(lastQuery);
            bindParams(stmt);
            affectedRow = stmt.executeUpdate();
        } catch (SQLException ex) {
            throw new DBException(ex);
        } finally {
            closeStatement();
        }
        return affectedRow;
    }

    private void compileDelete(String tableName) {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM\n")
                .append(tableName);
        if (wheres.size() > 0) {
            sb.append("\n")
                    .append("WHERE")
                    .append("\n")
                    .append(join(wheres, " "))
                    .append("\n");
        }
        // A copy of whereParams is stored so the list survives reset(), which replaces the builder
        // lists.
        setLastQuery(sb.toString(), new ArrayList<Object>(whereParams));
        reset();
    }

    /**
     * With no where calls the statement has no WHERE clause and applies to every row of the table.
     */
    public int delete(String tableName) throws DBException {
        compileDelete(tableName);
        int affectedRow = 0;

        try {
            stmt = connection.prepareStatement(lastQuery);
            bindParams(stmt);
            affectedRow = stmt.executeUpdate();
        } catch (SQLException ex) {
            throw new DBException(ex);
        } finally {
            closeStatement();
        }
        return affectedRow;
    }

    public int delete(String tableName, WebRequest options) throws DBException {
        // Each entry becomes an equality condition joined with AND; a null value compiles to key =
        // null with nothing bound.
        for (Map.Entry<String, Object> e : options.entrySet()) {
            where(e.getKey(), e.getValue());
        }
        return delete(tableName);
    }

    /**
     * Trims the column, then checks for a trailing >, <, >=, <=, <> or !=, e.g. "age >=" returns
     * true and "age" false.
     */
    private boolean hasOperator(String string) {
        boolean has = false;
        string = string.trim();

        if (string.endsWith(">") || string.endsWith(">=") || string.endsWith("<=") || string.endsWith("<") || string.endsWith("<>") || string.endsWith("!=")) {
            has = true;
        }
        return has;
    }

    private String toString(Object o) {
        return String.valueOf(o);
    }

    /**
     * null returns the literal null and adds nothing to params, keeping placeholder count and
     * parameter count equal.
     */
    private static String placeholder(Object value, List<Object> params) {
        if (value == null) {
            return "null";
        }
        params.add(value);
        return "?";
    }

    private void bindParams(PreparedStatement ps) throws SQLException {
        for (int i = 0; i < lastParams.size(); i++) {
            ps.setObject(i + 1, lastParams.get(i));
        }
    }

    private void addWheres(String s) {
        wheres.add(s);
    }

    private void addHavings(String s) {
        havings.add(s);
    }

    private void addSets(String s) {
        sets.add(s);
    }

    private static String join(String[] arr) {
        return join(Arrays.asList(arr));
    }

    /**
     * Trims in place and returns the same array.
     */
    private static String[] trim(String[] arr) {
        for (int i = 0; i < arr.length; i++) {
            arr[i] = arr[i].trim();
        }
        return arr;
    }

    private void compileUpdate(String tableName) {

        StringBuilder sb = new StringBuilder();

        sb.append("UPDATE \n")
                .append(tableName)
                .append("\n")
                .append("SET\n")
                .append(join(sets))
                .append("\n");

        if (wheres.size() > 0) {
            sb.append("WHERE\n")
                    .append(join(wheres, " "))
                    .append("\n");
        }

        // SET placeholders precede WHERE placeholders in the text, so set values must come first
        // for positional binding.
        List<Object> params = new ArrayList<Object>(setParams);
        params.addAll(whereParams);
        setLastQuery(sb.toString(), params);

        reset();
    }

    /**
     * The instanceof test also rejects null; close errors are ignored.
     */
    private void closeStatement() {
        if (stmt instanceof PreparedStatement) {
            try {
                stmt.close();
            } catch (SQLException ex) {
            }
        }
    }

    private void closeCallableStatement() {
        if (callable instanceof CallableStatement) {
            try {
                callable.close();
            } catch (SQLException ex) {
            }
        }
        reset();
    }

    /**
     * lastQuery, lastParams, stmt, recordsConverter and debug are not touched.
     */
    private void reset() {
        offset = 0;
        lim = 0;
        order = "ASC";
        distinct = false;
        froms = null;
        wheres = new ArrayList<String>();
        selects = null;
        joins = new ArrayList<String>();
        groupby = null;
        havings = new ArrayList<String>();
        orderby = null;
        sets = new ArrayList<String>();
        whereParams = new ArrayList<Object>();
        havingParams = new ArrayList<Object>();
        setParams = new ArrayList<Object>();
        callable = null;
        procedure = null;
        outPosition = -1;
        outType = -1;
        mode = Mode.QUERY;
    }

    /**
     * Clauses are emitted in order SELECT [DISTINCT], columns, FROM, JOINs, WHERE, GROUP BY,
     * HAVING, ORDER BY, LIMIT, OFFSET, one per line.
     */
    private void compileSelect() {
        StringBuilder sb = new StringBuilder();

        sb.append("SELECT \n")
                .append((distinct) ? "DISTINCT\n" : "")
                .append(((Miscellaneous.isNull(selects) || selects.length < 1)) ? "*" : join(selects))
                .append("\n")
                .append("FROM\n")
                .append(join(froms))
                .append("\n");


        if (joins.size() > 0) {
            sb.append(join(joins, " ")).append("\n");
        }

        if (wheres.size() > 0) {
            sb.append("WHERE\n")
                    .append(join(wheres, " "))
                    .append("\n");
        }

        if ((!Miscellaneous.isNull(groupby) && groupby.length > 0)) {
            sb.append("GROUP BY\n")
                    .append(join(groupby))
                    .append("\n");
        }

        if (havings.size() > 0) {
            sb.append("HAVING (\n")
                    .append(join(havings, " "))
                    .append("\n)\n");
        }

        if (!Miscellaneous.isNull(orderby) && orderby.length > 0) {
            sb.append("ORDER BY\n")
                    .append(join(orderby))
                    .append("\n")
                    .append(order)
                    .append("\n");
        }

        // e.g. limit(10, 20) gives LIMIT 10 OFFSET 20, while limit(0, 20) gives neither clause.
        if (lim > 0) {
            sb.append("LIMIT\n")
                    .append(lim)
                    .append("\n");
            if (offset > 0) {
                sb.append("OFFSET\n")
                        .append(offset)
                        .append("\n");
            }
        }
        // WHERE placeholders come before HAVING placeholders in the text; joins bind none, so this
        // order matches positions.
        List<Object> params = new ArrayList<Object>(whereParams);
        params.addAll(havingParams);
        setLastQuery(sb.toString(), params);

        reset();
    }

    private void setLastQuery(String lastQuery) {
        setLastQuery(lastQuery, new ArrayList<Object>());
    }

    private void setLastQuery(String lastQuery, List<Object> params) {
        this.lastQuery = lastQuery;
        this.lastParams = params;

    }
}
