/*
 * Runs MyBatis Generator on the project's configuration and checks the sources its plugins
 * produce, both as text and by compiling and calling them. The class setup fills the shared
 * sources map once before any test. method() cuts one method's text out of a source for exact
 * comparison. compiled() turns the whole map into a single class loader the first time it is
 * needed, and example() and select() use that loader to build an Example by reflection and render
 * SQL through the table's SqlProvider. One test generates again with user_info's by-example
 * statements turned off and compiles that set on its own.
 */
package mybatis.generator.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mybatis.generator.api.GeneratedJavaFile;
import org.mybatis.generator.api.MyBatisGenerator;
import org.mybatis.generator.config.Configuration;
import org.mybatis.generator.config.TableConfiguration;
import org.mybatis.generator.config.xml.ConfigurationParser;
import org.mybatis.generator.internal.DefaultShellCallback;

/** Runs MyBatis Generator once through the project's generatorConfig.xml and reads what the plugins add. */
public class PluginsTest {
  /**
   * Generated sources keyed by bare file name, without package folders. They are written once by
   * the class setup and only read afterwards.
   */
  private static final Map<String, String> sources = new HashMap<String, String>();
  /**
   * Stays null until compiled() first runs, then is shared by every test that loads generated
   * classes.
   */
  private static ClassLoader compiled;

  @BeforeClass
  public static void generate() throws Exception {
    sources.putAll(generate(true));
    // Exactly ten files are expected. The message lists their names, so a plugin that adds or
    // drops a file shows which one.
    assertEquals(sources.keySet().toString(), 10, sources.size());
  }

  /** Each source that MyBatis Generator writes through the project's generatorConfig.xml, by file name; user_info's
   * selectByExample and updateByExample methods only where userInfoByExample is true. */
  private static Map<String, String> generate(boolean userInfoByExample) throws Exception {
    List<String> warnings = new ArrayList<String>();
    // The path is relative to the working directory, so the tests must run from the project root.
    Configuration configuration = new ConfigurationParser(warnings).parseConfiguration(new File("src/main/resources/generatorConfig.xml"));
    // Assumes a context with id "sample" whose first table configuration is user_info.
    TableConfiguration userInfo = configuration.getContext("sample").getTableConfigurations().get(0);
    userInfo.setSelectByExampleStatementEnabled(userInfoByExample);
    userInfo.setUpdateByExampleStatementEnabled(userInfoByExample);
    MyBatisGenerator generator = new MyBatisGenerator(configuration, new DefaultShellCallback(true), warnings);
    // Null callback, contexts and tables mean no progress reporting and every context and table.
    // The final false keeps the generated files in memory instead of writing them out.
    generator.generate(null, null, null, false);
    Map<String, String> generated = new HashMap<String, String>();
    for (GeneratedJavaFile file : generator.getGeneratedJavaFiles()) {
      generated.put(file.getFileName(), file.getFormattedContent());
    }
    return generated;
  }

  /** The generated method from its first annotation to its signature, or to its last body line, each line trimmed. */
  private static String method(String file, String signature) {
    String source = sources.get(file);
    int start = source.indexOf(signature);
    assertTrue(signature + " in " + file, start >= 0);
    // A signature ending in "{" is a method with a body. Its end is the first newline followed by
    // four spaces and "}" after it, the member-level closing brace, which is left out. A signature
    // ending in ";" ends right after itself.
    int end = signature.endsWith("{") ? source.indexOf("\n    }", start) : start + signature.length();
    return source.substring(source.lastIndexOf("*/", start) + 2, end).trim().replaceAll("\\s*\n\\s*", "\n");
  }

  /** Compiles all the generated sources against the test classpath, once, and loads them. */
  private static ClassLoader compiled() throws Exception {
    // Compiling once spares the tests that call compiled() from running javac again.
    if (compiled == null) {
      compiled = compile(sources);
    }
    return compiled;
  }

  /** Compiles the sources against the test classpath and loads them. */
  private static ClassLoader compile(Map<String, String> sources) throws Exception {
    // Sources go flat into the temporary folder. With -d, javac still places the classes under
    // their declared package folders.
    File folder = Files.createTempDirectory("generated").toFile();
    // The test classpath lets the generated code resolve MyBatis annotations and the other library
    // types it uses.
    List<String> arguments = new ArrayList<String>(Arrays.asList("-d", folder.getPath(), "-cp", System.getProperty("java.class.path")));
    for (Map.Entry<String, String> source : sources.entrySet()) {
      File file = new File(folder, source.getKey());
      Files.write(file.toPath(), source.getValue().getBytes("UTF-8"));
      arguments.add(file.getPath());
    }
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    // Null streams use the defaults, while diagnostics go to errors so a failed compile reports
    // them in the assertion message. Zero means success.
    int status = ToolProvider.getSystemJavaCompiler().run(null, null, errors, arguments.toArray(new String[0]));
    assertEquals(errors.toString(), 0, status);
    // The test class loader is the parent, so generated classes share MyBatis types with the test
    // itself.
    return new URLClassLoader(new URL[] {folder.toURI().toURL()}, PluginsTest.class.getClassLoader());
  }

  @Test
  public void generatedSourcesCompile() throws Exception {
    compiled();
  }

  @Test
  public void batchMethodsCompileInAMapperWithoutSelectOrUpdateByExample() throws Exception {
    // Goes through compile() directly, so this set never replaces the shared compiled loader. It
    // shows that the batch methods do not rely on user_info's selectByExample or updateByExample
    // members.
    compile(generate(false));
  }

  /** A new Example of the compiled table, with each setter of the pairs given called with its value. */
  private static Object example(String table, Object... setters) throws Exception {
    Object example = compiled().loadClass("sample.model." + table + "Example").getConstructor().newInstance();
    // Setters come in name and value pairs. A Boolean value looks up a boolean parameter and
    // anything else an int. For example ("setMysqlLimitCount", 10) calls setMysqlLimitCount(10).
    for (int i = 0; i < setters.length; i += 2) {
      example.getClass().getMethod((String) setters[i], setters[i + 1] instanceof Boolean ? boolean.class : int.class).invoke(example, setters[i + 1]);
    }
    return example;
  }

  /** The SQL that the compiled SqlProvider of the table builds with the select method for the example. */
  private static String select(String table, String method, Object example) throws Exception {
    Class<?> provider = compiled().loadClass("sample.mapper." + table + "SqlProvider");
    // The parameter type is loaded through the same loader as the example, so getMethod matches
    // it. A new provider instance is made for each call, and a null example is passed through as
    // is.
    return (String) provider.getMethod(method, compiled().loadClass("sample.model." + table + "Example")).invoke(provider.getConstructor().newInstance(), example);
  }

  @Test
  public void examplePluginAddsMysqlLimitToSelectByExample() throws Exception {
    // Without any limit, the rendered SQL keeps two trailing spaces.
    assertEquals("SELECT id, name, age\nFROM user_info  ", select("UserInfo", "selectByExample", example("UserInfo")));
    assertEquals("SELECT id, name, age\nFROM user_info limit 10", select("UserInfo", "selectByExample", example("UserInfo", "setMysqlLimitCount", 10)));
    // An offset alone adds no limit clause.
    assertEquals("SELECT id, name, age\nFROM user_info  ", select("UserInfo", "selectByExample", example("UserInfo", "setMysqlLimitOffSet", 5)));
    // A count of 10 and an offset of 5 render as "limit 5,10", with the offset first.
    assertEquals("SELECT author_id, article_id, title, content, summary\nFROM article limit 5,10",
        select("Article", "selectByExampleWithBLOBs", example("Article", "setMysqlLimitCount", 10, "setMysqlLimitOffSet", 5)));
    assertEquals("SELECT id, name, age\nFROM user_info limit 5,10",
        select("UserInfo", "selectByExample", example("UserInfo", "setMysqlLimitCount", 10, "setMysqlLimitOffSet", 5)));
  }

  @Test
  public void examplePluginPutsSqlServerTopBeforeTheColumns() throws Exception {
    assertEquals("SELECT top 2 id, name, age\nFROM user_info  ", select("UserInfo", "selectByExample", example("UserInfo", "setSqlServerTop", 2)));
    // With distinct set, top follows DISTINCT.
    assertEquals("SELECT DISTINCT top 2 id, name, age\nFROM user_info  ",
        select("UserInfo", "selectByExample", example("UserInfo", "setSqlServerTop", 2, "setDistinct", true)));
    assertEquals("SELECT top 2 author_id, article_id, title, content, summary\nFROM article  ",
        select("Article", "selectByExampleWithBLOBs", example("Article", "setSqlServerTop", 2)));
    assertEquals("SELECT id, name, age\nFROM user_info  ", select("UserInfo", "selectByExample", null));
  }

  /**
   * The expected text of user_info's insertAll after method() has trimmed it: one foreach over
   * recordList builds a values tuple per record.
   */
  private static final String USER_INFO_BATCH = "@Insert({ \"<script> INSERT INTO user_info\",\n\"(id\",\n\",name\",\n\",age\",\n\")\",\n"
      + "\" VALUES \",\n\" <foreach collection=\\\"recordList\\\" item=\\\"record\\\" index=\\\"index\\\" separator=\\\",\\\">\",\n"
      + "\"(#{record.id,jdbcType=INTEGER}\",\n\",#{record.name,jdbcType=VARCHAR}\",\n\",#{record.age,jdbcType=INTEGER}\",\n\")\",\n"
      + "\" </foreach ></script>\"})\nvoid insertAll(@Param(\"recordList\") List<UserInfo> recordList);";

  @Test
  public void insertAllPluginInsertsEveryColumnOfEachRecord() {
    assertEquals(USER_INFO_BATCH, method("UserInfoMapper.java", "void insertAll(@Param(\"recordList\") List<UserInfo> recordList);"));
    String article = method("ArticleMapper.java", "void insertAll(@Param(\"recordList\") List<ArticleWithBLOBs> recordList);");
    // Article's batch runs over ArticleWithBLOBs, so key, plain and BLOB columns all appear, and
    // summary is bound as CLOB.
    assertTrue(article, article.startsWith("@Insert({ \"<script> INSERT INTO article\",\n\"(author_id\",\n\",article_id\",\n\",title\",\n\",content\",\n\",summary\","));
    assertTrue(article, article.contains("\",#{record.summary,jdbcType=CLOB}\",\n\")\",\n\" </foreach ></script>\"})"));
  }

  @Test
  public void replacePluginAddsReplaceSelectiveAndReplaceAll() {
    assertEquals(USER_INFO_BATCH.replace("INSERT", "REPLACE").replace("insertAll", "replaceAll"),
        method("UserInfoMapper.java", "void replaceAll(@Param(\"recordList\") List<UserInfo> recordList);"));
    method("ArticleMapper.java", "void replaceAll(@Param(\"recordList\") List<ArticleWithBLOBs> recordList);");
    String[][] records = {{"UserInfo", "UserInfo"}, {"Article", "ArticleWithBLOBs"}};
    for (String[] record : records) {
      String insert = method(record[0] + "SqlProvider.java", "public String insertSelective(" + record[1] + " record) {");
      // replaceSelective must match insertSelective line for line, except for its name and a
      // return that rewrites "INSERT INTO " to "REPLACE INTO ".
      assertEquals(insert.replace("insertSelective", "replaceSelective")
          .replace("return sql.toString();", "return sql.toString().replace(\"INSERT INTO \", \"REPLACE INTO \");"),
          method(record[0] + "SqlProvider.java", "public String replaceSelective(" + record[1] + " record) {"));
      assertEquals("@InsertProvider(type=" + record[0] + "SqlProvider.class, method=\"replaceSelective\")\nint replaceSelective(" + record[1] + " record);",
          method(record[0] + "Mapper.java", "int replaceSelective(" + record[1] + " record);"));
    }
  }

  @Test
  public void makeNamePluginNamesTableAndColumnsOnEachRecordClass() {
    // Each row gives a record class, its table, then pairs of property and column. ArticleKey
    // holds the key columns, Article title and ArticleWithBLOBs the BLOB columns.
    String[][] classes = {{"UserInfo", "user_info", "id", "id", "name", "name", "age", "age"},
        {"ArticleKey", "article", "authorId", "author_id", "articleId", "article_id"}, {"Article", "article", "title", "title"},
        {"ArticleWithBLOBs", "article", "content", "content", "summary", "summary"}};
    for (String[] names : classes) {
      String file = names[0] + ".java";
      assertTrue(file, sources.get(file).contains("private String tableName = \"" + names[1] + "\";"));
      assertEquals("public String getTableName() {\nreturn this.tableName;", method(file, "public String getTableName() {"));
      for (int i = 2; i < names.length; i += 2) {
        // For example, "authorId" gives the field authorIdColName and the accessors
        // setAuthorIdColName and getAuthorIdColName.
        String field = names[i] + "ColName", property = Character.toUpperCase(field.charAt(0)) + field.substring(1);
        assertTrue(file, sources.get(file).contains("private String " + field + " = \"" + names[i + 1] + "\";"));
        assertEquals("public void set" + property + "(String " + field + ") {\nthis." + field + "=" + field + ";",
            method(file, "public void set" + property + "(String " + field + ") {"));
        assertEquals("public String get" + property + "() {\nreturn this." + field + ";", method(file, "public String get" + property + "() {"));
      }
    }
  }
}
