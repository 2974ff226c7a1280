/*
 * Integration tests for the DB query builder, its factories and the connection pool, run against a
 * live PostgreSQL database. connect writes the settings file once and builds the shared static
 * factory that most tests take DB objects from, and close releases it after the last test. Before
 * every test, tables rebuilds both tables and the SQL functions over a direct JDBC connection,
 * then inserts Ann (30), Bob (40) and Cy (40) through DB.insert. Every test therefore starts from
 * the same three rows, with ids 1 to 3.
 */
package com.dalrerio.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrerio.common.db.dto.MapRecordsConverter;
import com.dalrerio.common.db.dto.Page;
import com.dalrerio.common.db.dto.Row;
import com.dalrerio.common.utils.PropertyConfigTest;
import com.dalrerio.common.web.WebRequest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Runs against the PostgreSQL that .ci/run starts, reached through the settings file that a user
 * writes under ~/examplecorp/etc (user.home points into target/ for the test run).
 */
public class DBTest
{

  static final String URL = "jdbc:postgresql://localhost:5432/postgres";
  static final String HOME = System.getProperty("user.home") + "/examplecorp/etc/";
  static DBFactory factory;

  @BeforeClass
  public static void connect() throws Exception
  {
    // Two sets of keys: the unprefixed ones give user and password separately, while the urlonly
    // prefix carries the credentials in the URL query and is read by DBFactory("urlonly").
    PropertyConfigTest.write(HOME + "examplecorp.properties",
        "database.driver=org.postgresql.Driver\ndatabase.connection.url=" + URL
        + "\ndatabase.username=postgres\ndatabase.password=postgres"
        + "\nurlonly.database.driver=org.postgresql.Driver"
        + "\nurlonly.database.connection.url=" + URL + "?user=postgres&password=postgres\n");
    factory = new DBFactory();
  }

  @AfterClass
  public static void close()
  {
    factory.close();
  }

  @Before
  public void tables() throws Exception
  {
    // Uses a plain JDBC connection, so the setup does not depend on the DB class under test.
    try (Connection c = DriverManager.getConnection(URL, "postgres", "postgres");
        Statement s = c.createStatement())
    {
      // CASCADE is needed because older returns SETOF people and so depends on the table's row
      // type; a plain DROP would fail once that function exists.
      s.execute("DROP TABLE IF EXISTS pets, people CASCADE");
      // Rebuilding the table restarts the serial id, so the three rows below always get ids 1, 2
      // and 3, and the next insert gets 4.
      s.execute("CREATE TABLE people (id serial primary key, name text, age int)");
      // pets has no primary key, which findsPrimaryKeys relies on; owner 1 (Ann) has a cat and a
      // dog, owner 2 (Bob) has a fish.
      s.execute("CREATE TABLE pets (owner_id int, pet text)");
      s.execute("INSERT INTO pets VALUES (1, 'cat'), (1, 'dog'), (2, 'fish')");
      // There is one scalar function per out-parameter type that callsFunctions tries: INTEGER
      // here, then BIGINT, VARCHAR and BOOLEAN.
      s.execute("CREATE OR REPLACE FUNCTION add_one(a int) RETURNS int AS 'SELECT a + 1' LANGUAGE sql");
      s.execute("CREATE OR REPLACE FUNCTION twice(a bigint) RETURNS bigint AS 'SELECT a * 2' LANGUAGE sql");
      s.execute("CREATE OR REPLACE FUNCTION shout(a text) RETURNS text AS 'SELECT upper(a)' LANGUAGE sql");
      s.execute("CREATE OR REPLACE FUNCTION negate(a boolean) RETURNS boolean AS 'SELECT NOT a' LANGUAGE sql");
      s.execute("CREATE OR REPLACE FUNCTION birthday(who text) RETURNS void"
          + " AS 'UPDATE people SET age = age + 1 WHERE name = who' LANGUAGE sql");
      s.execute("CREATE OR REPLACE FUNCTION older(a int) RETURNS SETOF people"
          + " AS 'SELECT * FROM people WHERE age > a ORDER BY id' LANGUAGE sql");
    }
    // Bob and Cy share age 40, so updates, deletes and the GROUP BY test each touch two rows at
    // once.
    person("Ann", 30);
    person("Bob", 40);
    person("Cy", 40);
  }

  /**
   * Takes age as Object so that a test can insert a SQL null; returns the id that insert reports.
   */
  static long person(String name, Object age) throws DBException
  {
    WebRequest r = new WebRequest();
    r.put("name", name);
    r.put("age", age);
    return factory.getDb().insert("people", r);
  }

  static List<String> names(Page<Row> rows)
  {
    List<String> l = new ArrayList<String>();
    for (Row r : rows)
    {
      l.add(r.getString("name"));
    }
    return l;
  }

  static Row first(Page<Row> rows)
  {
    return rows.get(0);
  }

  @Test
  public void connectsThroughEachSetting() throws Exception
  {
    // credentials in the URL alone
    assertEquals(3, new DBFactory("urlonly").getDb().get("people").size());
    // An anonymous subclass whose instance initializer sets the URL and credentials, so the
    // factory gets a ready data source instead of a settings prefix.
    assertEquals(3, new DBFactory(new PGSimpleDataSource()
    {
      {
        setURL(URL);
        setUser("postgres");
        setPassword("postgres");
      }
    }).getDb().get("people").size());
    PropertyConfigTest.write(HOME + "baes/apps/shop/shop.properties",
        "database.driver=org.postgresql.Driver\ndatabase.connection.url=" + URL
        + "\ndatabase.username=postgres\ndatabase.password=postgres\n");
    DBConnectionPool.init("shop", false);
    assertEquals(3, new DB(DBConnectionPool.getConnection()).get("people").size());
    // A driver class that cannot be loaded must make the factory constructor throw DBException.
    PropertyConfigTest.write(HOME + "bad.properties", "x.database.driver=no.such.Driver\nx.database.connection.url=" + URL + "\n");
    try
    {
      new DBFactory(HOME + "bad.properties", "x");
      fail();
    } catch (DBException expected)
    {
    }
  }

  @Test
  public void selectsWithEveryClause() throws Exception
  {
    // age >= 35 keeps Bob and Cy, DESC by name puts Cy first, and limit(1) keeps only Cy.
    assertEquals(Arrays.asList("Cy"), names(factory.getDb().select("name").from("people")
        .where("age >=", 35).orderBy("name", "DESC").limit(1).get()));
    // Ordered by id the rows are Ann, Bob, Cy; with both values 1, the limit skips one row and
    // keeps one, which gives Bob.
    assertEquals(Arrays.asList("Bob"), names(factory.getDb().from("people")
        .orderBy("id").limit(1, 1).get()));
    assertEquals(Arrays.asList("Ann", "Bob"), names(factory.getDb().from("people")
        .where("name", "Ann").orWhere("name", "Bob").orderBy("id").get()));
    // whereIn and whereNotIn take the list as raw SQL text, so strings must already be quoted, as
    // in 'Bob'; age 30 or 50 keeps only Ann.
    assertEquals(Arrays.asList("Ann"), names(factory.getDb().from("people")
        .whereIn("age", "30, 50").whereNotIn("name", "'Bob'").get()));
    // The inner join yields Ann-cat, Ann-dog and Bob-fish; dropping dog and ordering by pet leaves
    // Ann-cat, then Bob-fish.
    Page<Row> pets = factory.getDb().select("name, pet").from("people")
        .join("pets", "pets.owner_id = people.id", "INNER").where("pet <>", "dog").orderBy("pet").get();
    assertEquals("Ann cat", pets.get(0).getString("name") + " " + pets.get(0).getString("pet"));
    assertEquals(2, pets.size());
    // Grouping by age gives 30 once and 40 twice; count(*) > 1 keeps 40, and the OR'ed age < 0
    // adds nothing.
    Page<Row> ages = factory.getDb().select("age").distinct().from("people").groupBy("age")
        .having("count(*) >", 1).orHaving("age <", 0).get();
    assertEquals(1, ages.size());
    assertEquals(40, ages.get(0).getInt("age"));
  }

  @Test
  public void selectWithoutTableFails()
  {
    try
    {
      factory.getDb().get();
      fail();
    } catch (DBException expected)
    {
    }
    try
    {
      factory.getDb().get("");
      fail();
    } catch (DBException expected)
    {
    }
  }

  @Test
  public void likeFamilyMatches() throws Exception
  {
    assertEquals(Arrays.asList("Ann"), names(factory.getDb().from("people").like("name", "An", "right").get()));
    // "l" puts the % on the left: '%b' matches only Bob.
    assertEquals(Arrays.asList("Bob"), names(factory.getDb().from("people").like("name", "b", "l").get()));
    assertEquals(Arrays.asList("Bob", "Cy"), names(factory.getDb().from("people")
        .notLike("name", "n", "both").orderBy("id").get()));
    assertEquals(Arrays.asList("Ann", "Cy"), names(factory.getDb().from("people")
        .where("name", "Ann").orLike("name", "y", "left").orderBy("id").get()));
    // "b" acts as both sides: NOT LIKE '%o%' drops Bob, while a one-sided pattern would have kept
    // all three rows.
    assertEquals(Arrays.asList("Ann", "Cy"), names(factory.getDb().from("people")
        .where("name", "Ann").orNotLike("name", "o", "b").orderBy("id").get()));
    // The single quote in the pattern must be escaped in the SQL for O'Hara alone to match.
    person("O'Hara", 20);
    assertEquals(Arrays.asList("O'Hara"), names(factory.getDb().from("people").like("name", "O'", "right").get()));
  }

  @Test
  public void queryKeepsTheFirstRow() throws Exception
  {
    assertEquals(Arrays.asList("Ann", "Bob", "Cy"),
        names(factory.getDb().query("SELECT name FROM people ORDER BY id")));
    // When no row matches, query gives null rather than an empty page.
    assertNull(factory.getDb().query("SELECT name FROM people WHERE age > 99"));
  }

  @Test
  public void insertReturnsTheGeneratedId() throws Exception
  {
    long id = person("Dee", 20);
    assertEquals(4, id);
    assertEquals(20, first(factory.getDb().from("people").where("id", (int) id).get()).getInt("age"));
  }

  @Test
  public void updateCountsChangedRows() throws Exception
  {
    assertEquals(2, factory.getDb().set("name", "Old").where("age", 40).update("people"));
    // With true, the value is written as a raw SQL expression rather than quoted text; with no
    // where, all three rows change and Ann becomes 35.
    assertEquals(3, factory.getDb().set("age", "age + 5", true).update("people"));
    assertEquals(Arrays.asList("Ann"), names(factory.getDb().from("people").where("age", 35).get()));
    try
    {
      // An update with no set values must throw.
      factory.getDb().where("age", 40).update("people");
      fail();
    } catch (DBException expected)
    {
    }
  }

  @Test
  public void deleteCountsDeletedRows() throws Exception
  {
    assertEquals(2, factory.getDb().where("age", 40).delete("people"));
    WebRequest r = new WebRequest();
    r.put("name", "Ann");
    // delete(table, request) matches on the request's keys and values, here removing Ann.
    assertEquals(1, factory.getDb().delete("people", r));
    assertNull(factory.getDb().query("SELECT * FROM people"));
  }

  /**
   * Uses position 2 because position 1 is the "? =" out parameter in the call strings below.
   */
  static WebRequest in(Object value)
  {
    WebRequest r = new WebRequest();
    r.put("2", value);
    return r;
  }

  @Test
  public void callsFunctions() throws Exception
  {
    DB db = factory.getDb();
    assertEquals(42, db.prepareCall("{? = call add_one(?)}").setOutParams(1, Types.INTEGER).setInParams(in(41)).getInt());
    assertEquals(8L, db.prepareCall("{? = call twice(?)}").setOutParams(1, Types.BIGINT).setInParams(in(4L)).getLong());
    assertEquals("HI", db.prepareCall("{? = call shout(?)}").setOutParams(1, Types.VARCHAR).setInParams(in("hi")).getString());
    assertEquals(false, db.prepareCall("{? = call negate(?)}").setOutParams(1, Types.BOOLEAN).setInParams(in(true)).getBoolean());
    WebRequest who = new WebRequest();
    who.put("1", "Ann");
    db.prepareCall("{call birthday(?)}").setInParams(who).call();
    // Reuses the request with 35 at position 1, so older(35) returns Bob and Cy, both 40.
    who.put("1", 35);
    assertEquals(Arrays.asList("Bob", "Cy"), names(db.prepareCall("{call older(?)}").setInParams(who).get()));
    // the same DB builds queries again after a call
    assertEquals(31, first(db.from("people").where("name", "Ann").get()).getInt("age"));
    try
    {
      // Setting out parameters on a DB with no prepared call must throw.
      db.setOutParams(1, Types.INTEGER);
      fail();
    } catch (DBException expected)
    {
    }
  }

  @Test
  public void rowsReadNullsAndConverters() throws Exception
  {
    person("Nil", null);
    Row nil = first(factory.getDb().from("people").where("name", "Nil").get());
    // A SQL NULL is read back by getString as an empty string.
    assertEquals("", nil.getString("age"));
    Row ann = first(factory.getDb().select("name").from("people").where("name", "Ann").get());
    assertEquals("Ann", ann.toString());
    ann.setShowFieldNames(true);
    assertEquals("name:\"Ann\"", ann.toString());

    final int[] used = {0};
    // The custom converter serves only the next read: of the two get calls, only one reaches it.
    DB db = factory.getDb().setRecordConverter(new MapRecordsConverter()
    {
      @Override
      public Page<Row> toObject(ResultSet rs) throws DBException
      {
        used[0]++;
        return super.toObject(rs);
      }
    });
    db.get("people");
    db.get("people");
    assertEquals(1, used[0]);
  }

  @Test
  public void findsPrimaryKeys() throws Exception
  {
    Connection c = DBConnectionPool.getConnection();
    assertEquals("id", DBConnectionFactory.getPrimaryKeyColumnName(c, "people"));
    assertNull(DBConnectionFactory.getPrimaryKeyColumnName(c, "pets"));
  }

  @Test
  public void joinsAndQuotesText()
  {
    assertEquals("a-b", DB.join(Arrays.asList("a", "b"), "-"));
    assertEquals("a,b", DB.join(new String[]{"a", "b"}, ","));
    assertEquals("", DB.join(new ArrayList<String>()));
    // quote splits on commas and quotes each item, doubling embedded single quotes; null gives an
    // empty quoted string.
    assertEquals("'a','b'", DB.quote("a,b"));
    assertEquals("'it''s'", DB.quote("it's"));
    assertEquals("''", DB.quote(null));
  }

  @Test
  public void threadsRunAtMaximumPriority() throws Exception
  {
    final boolean[] ran = {false};
    Thread t = new DBConnectionThreadFactory().newThread(new Runnable()
    {
      @Override
      public void run()
      {
        ran[0] = true;
      }
    });
    assertEquals(Thread.MAX_PRIORITY, t.getPriority());
    t.start();
    t.join();
    assertTrue(ran[0]);
  }
}
