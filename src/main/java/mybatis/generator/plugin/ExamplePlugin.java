/*
 * Adds paging to generated Example queries. The Example model class gains three int properties,
 * mysqlLimitCount, mysqlLimitOffSet and sqlServerTop, each starting at -1. The two selectByExample
 * SQL provider methods get extra body lines that read those properties back. In that generated
 * code -1 means unset: a set sqlServerTop is spliced in after SELECT or SELECT DISTINCT as "top n
 * ", and a set count, optionally with an offset, is appended as a MySQL limit clause. The provider
 * lines call getters that only the Example-class hook adds, so the generated code relies on both
 * hooks. The primary-key hooks only delegate.
 */
package mybatis.generator.plugin;

import java.util.ArrayList;
import java.util.List;

import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.PluginAdapter;
import org.mybatis.generator.api.dom.java.Field;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.Interface;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;
import org.mybatis.generator.api.dom.java.TopLevelClass;

public class ExamplePlugin extends PluginAdapter {
  public boolean validate(List<String> warnings) {
    // this plugin is always valid
    return true;
  }

  /**
   * Rewrites the body of the generated selectByExampleWithBLOBs provider method in three steps.
   * First it inserts four lines at body positions 1 to 4, right after the existing first line;
   * they declare limit and top and fill top from the example. Next it inserts the limit blocks
   * before the last line. Finally it replaces that last line with a return that applies both
   * values.
   */
  @Override
  public boolean providerSelectByExampleWithBLOBsMethodGenerated(Method method,TopLevelClass topLevelClass, 
      IntrospectedTable introspectedTable) {
    




        //给mysql加  limit n,m分页语句

    method.addBodyLine(1, "String limit = \"  \", top = \"\";");
    // The inserted text names the variables example and sql directly, so it only compiles if the
    // generated method declares them.
    method.addBodyLine(2, "if(example != null && example.getSqlServerTop() != -1){");
    method.addBodyLine(3, "top = \"top \" + example.getSqlServerTop() + \" \";");
    method.addBodyLine(4, "}");


    //limit n
    method.addBodyLine(method.getBodyLines().size()-1, "if(example != null && example.getMysqlLimitCount() != -1){");
    method.addBodyLine(method.getBodyLines().size()-1, "limit = \" limit \" + example.getMysqlLimitCount();");
    method.addBodyLine(method.getBodyLines().size()-1, "}");


    //limit n,m
    method.addBodyLine(method.getBodyLines().size()-1, "if(example != null && example.getMysqlLimitCount() != -1 && example.getMysqlLimitOffSet() != -1){");
    method.addBodyLine(method.getBodyLines().size()-1, "limit = \" limit \" + example.getMysqlLimitOffSet() + \",\" + example.getMysqlLimitCount();");
    method.addBodyLine(method.getBodyLines().size()-1, "}");


    //最后拼接sql返回
    method.getBodyLines().set(method.getBodyLines().size()-1, " return sql.toString().replaceFirst(\"SELECT (DISTINCT )?\", \"$0\" + top) + limit;");

    // Returning the adapter's result keeps the rewritten method in the generated output.
    return super.providerSelectByExampleWithBLOBsMethodGenerated(method, topLevelClass,
        introspectedTable);
  }


  /**
   * Same rewrite as the WithBLOBs hook, applied to the provider method that leaves out BLOB
   * columns. Edit the two together so both generated queries page the same way.
   */
  @Override
  public boolean providerSelectByExampleWithoutBLOBsMethodGenerated(Method method,TopLevelClass topLevelClass, 
      IntrospectedTable introspectedTable) {
    

    //为mysql加上 limit n,m 语句

    method.addBodyLine(1, "String limit = \"  \", top = \"\";");
    method.addBodyLine(2, "if(example != null && example.getSqlServerTop() != -1){");
    method.addBodyLine(3, "top = \"top \" + example.getSqlServerTop() + \" \";");
    method.addBodyLine(4, "}");


    method.addBodyLine(method.getBodyLines().size()-1, "if(example != null && example.getMysqlLimitCount() != -1){");
    method.addBodyLine(method.getBodyLines().size()-1, "limit = \" limit \" + example.getMysqlLimitCount();");
    method.addBodyLine(method.getBodyLines().size()-1, "}");

    method.addBodyLine(method.getBodyLines().size()-1, "if(example != null && example.getMysqlLimitCount() != -1 && example.getMysqlLimitOffSet() != -1){");
    method.addBodyLine(method.getBodyLines().size()-1, "limit = \" limit \" + example.getMysqlLimitOffSet() + \",\" + example.getMysqlLimitCount();");
    method.addBodyLine(method.getBodyLines().size()-1, "}");

    method.getBodyLines().set(method.getBodyLines().size()-1, " return sql.toString().replaceFirst(\"SELECT (DISTINCT )?\", \"$0\" + top) + limit;");

    return super.providerSelectByExampleWithoutBLOBsMethodGenerated(method, topLevelClass,
        introspectedTable);
  }

  /**
   * Pure delegation in both overloads; the generated primary-key select is left as the generator
   * made it.
   */
  @Override
  public boolean clientSelectByPrimaryKeyMethodGenerated(Method method,
      TopLevelClass topLevelClass, 
      IntrospectedTable introspectedTable) {
    return super.clientSelectByPrimaryKeyMethodGenerated(method, topLevelClass, introspectedTable);
  }

  @Override
  public boolean clientSelectByPrimaryKeyMethodGenerated(Method method, Interface interfaze, 
      IntrospectedTable introspectedTable) {
    return super.clientSelectByPrimaryKeyMethodGenerated(method, interfaze, introspectedTable);
  }


  /**
   * Extends the generated Example class with the three paging properties that the provider code
   * reads. Each new field and accessor reuses javadoc taken from the class's own first field and
   * first method.
   */
  @Override
  public boolean modelExampleClassGenerated(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {

    //添加属性

    List<String> fieldJavaDocs = new ArrayList<String>();
    // Only the first field's javadoc is sampled, because the loop breaks after one pass. Lines
    // naming the database table are dropped. If the class has no fields the list stays empty and
    // the new fields get no javadoc.
    for(Field field : topLevelClass.getFields()){
      for(String javaDoc : field.getJavaDocLines()){

        if(javaDoc.indexOf("This field corresponds to the database table") == -1){
          fieldJavaDocs.add(javaDoc);
        }
      }
      break;
    }

    List<String> methodJavaDocs = new ArrayList<String>();
    // Same sampling for the first method's javadoc; the result is reused on every new getter and
    // setter.
    for(Method method : topLevelClass.getMethods()){
      for(String javaDoc : method.getJavaDocLines()){
        if(javaDoc.indexOf("This method corresponds to the database table") == -1){
          methodJavaDocs.add(javaDoc);
        }
      }
      break;
    }



    //记录游标 m个

    Field mysqlLimitCount = new Field();
    mysqlLimitCount.setType(FullyQualifiedJavaType.getIntInstance());
    mysqlLimitCount.setVisibility(JavaVisibility.PRIVATE);
    //给mysql的limit使用，n,m的m
    mysqlLimitCount.setName("mysqlLimitCount");

    // -1 is the unset marker; the provider code only emits a limit when the count differs from -1.
    mysqlLimitCount.setInitializationString("-1");

    for(String javaDoc : fieldJavaDocs){
      mysqlLimitCount.addJavaDocLine(javaDoc);
    }
    topLevelClass.addField(mysqlLimitCount);


    //getMysqlLimitCount 方法
    Method getMysqlLimitCount = new Method();
    getMysqlLimitCount.setVisibility(JavaVisibility.PUBLIC);
    getMysqlLimitCount.setName("getMysqlLimitCount");
    getMysqlLimitCount.setReturnType(mysqlLimitCount.getType());      
    getMysqlLimitCount.getBodyLines().add("return this.mysqlLimitCount;");
    for(String javaDoc : methodJavaDocs){
      getMysqlLimitCount.addJavaDocLine(javaDoc);
    }
    topLevelClass.addMethod(getMysqlLimitCount);


    //setMysqlLimitCount 方法
    Method setMysqlLimitCount = new Method();
    setMysqlLimitCount.setVisibility(JavaVisibility.PUBLIC);
    setMysqlLimitCount.setName("setMysqlLimitCount");
    setMysqlLimitCount.addParameter(new Parameter(mysqlLimitCount.getType(), "mysqlLimitCount"));
    setMysqlLimitCount.getBodyLines().add("this.mysqlLimitCount = mysqlLimitCount;");
    for(String javaDoc : methodJavaDocs){
      setMysqlLimitCount.addJavaDocLine(javaDoc);
    }
    topLevelClass.addMethod(setMysqlLimitCount);





    //记录偏移量 n个

    Field mysqlLimitOffSet = new Field();
    mysqlLimitOffSet.setType(FullyQualifiedJavaType.getIntInstance());
    mysqlLimitOffSet.setVisibility(JavaVisibility.PRIVATE);
    //给mysql的limit使用，n,m的n
    mysqlLimitOffSet.setName("mysqlLimitOffSet");

    // -1 means no offset; the provider only uses an offset when the count is also set.
    mysqlLimitOffSet.setInitializationString("-1");

    for(String javaDoc : fieldJavaDocs){
      mysqlLimitOffSet.addJavaDocLine(javaDoc);
    }
    topLevelClass.addField(mysqlLimitOffSet);


    //getMysqlLimitOffSet 方法
    Method getMysqlLimitOffSet = new Method();
    getMysqlLimitOffSet.setVisibility(JavaVisibility.PUBLIC);
    getMysqlLimitOffSet.setName("getMysqlLimitOffSet");
    getMysqlLimitOffSet.setReturnType(mysqlLimitOffSet.getType());      
    getMysqlLimitOffSet.getBodyLines().add("return this.mysqlLimitOffSet;");
    for(String javaDoc : methodJavaDocs){
      getMysqlLimitOffSet.addJavaDocLine(javaDoc);
    }
    topLevelClass.addMethod(getMysqlLimitOffSet);




    //setMysqlLimitOffSet 方法
    Method setMysqlLimitOffSet = new Method();
    setMysqlLimitOffSet.setVisibility(JavaVisibility.PUBLIC);
    setMysqlLimitOffSet.setName("setMysqlLimitOffSet");
    setMysqlLimitOffSet.addParameter(new Parameter(mysqlLimitOffSet.getType(), "mysqlLimitOffSet"));
    setMysqlLimitOffSet.getBodyLines().add("this.mysqlLimitOffSet = mysqlLimitOffSet;");
    for(String javaDoc : methodJavaDocs){
      setMysqlLimitOffSet.addJavaDocLine(javaDoc);
    }
    topLevelClass.addMethod(setMysqlLimitOffSet);







    //SQL Server 的 top n
    Field sqlServerTop = new Field();
    sqlServerTop.setType(FullyQualifiedJavaType.getIntInstance());
    sqlServerTop.setVisibility(JavaVisibility.PRIVATE);
    //给SQL Server的top使用
    sqlServerTop.setName("sqlServerTop");

    // -1 leaves top empty, so the provider's SELECT is not changed.
    sqlServerTop.setInitializationString("-1");

    for(String javaDoc : fieldJavaDocs){
      sqlServerTop.addJavaDocLine(javaDoc);
    }
    topLevelClass.addField(sqlServerTop);


    //getSqlServerTop 方法
    Method getSqlServerTop = new Method();
    getSqlServerTop.setVisibility(JavaVisibility.PUBLIC);
    getSqlServerTop.setName("getSqlServerTop");
    getSqlServerTop.setReturnType(sqlServerTop.getType());      
    getSqlServerTop.getBodyLines().add("return this.sqlServerTop;");
    for(String javaDoc : methodJavaDocs){
      getSqlServerTop.addJavaDocLine(javaDoc);
    }
    topLevelClass.addMethod(getSqlServerTop);




    //setSqlServerTop 方法
    Method setSqlServerTop = new Method();
    setSqlServerTop.setVisibility(JavaVisibility.PUBLIC);
    setSqlServerTop.setName("setSqlServerTop");
    setSqlServerTop.addParameter(new Parameter(sqlServerTop.getType(), "sqlServerTop"));
    setSqlServerTop.getBodyLines().add("this.sqlServerTop = sqlServerTop;");
    for(String javaDoc : methodJavaDocs){
      setSqlServerTop.addJavaDocLine(javaDoc);
    }
    topLevelClass.addMethod(setSqlServerTop);




    // Returning the adapter's result keeps the extended Example class in the output.
    return super.modelExampleClassGenerated(topLevelClass, introspectedTable);
  }

}
