/*
 * Adds a batch insert method, insertAll, to each generated mapper interface next to insert. The
 * method carries an @Insert annotation holding a MyBatis script. The script lists every column
 * once, then repeats a values tuple for each element of the recordList parameter.
 */
package mybatis.generator.plugin;

import java.util.List;

import org.mybatis.generator.api.IntrospectedColumn;
import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.PluginAdapter;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.Interface;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;

public class InsertAllPlugin extends PluginAdapter {
  public boolean validate(List<String> warnings) {
    // this plugin is always valid
    return true;
  }
  
  @Override
  public boolean clientInsertMethodGenerated(Method method, Interface interfaze, IntrospectedTable introspectedTable) {
	Method methodInsertAll = new Method();  
	for (String javaDoc : method.getJavaDocLines()) {
		methodInsertAll.getJavaDocLines().add(javaDoc);
	}  
	// The annotation is built as a string array, one element per added line. The table name is the
	// table configuration's string form.
	methodInsertAll.getAnnotations().add("@Insert({ \"<script> INSERT INTO " + introspectedTable.getTableConfiguration() + "\",");
	boolean isFirst = true;
	for (IntrospectedColumn introspectedColumn : introspectedTable.getAllColumns()) {
		// isFirst opens the column list with "(" and gives every later column a leading comma. For
		// example, columns id and name produce "(id", ",name", then ")".
		if (isFirst) {
			methodInsertAll.getAnnotations().add("\"(" + introspectedColumn.getActualColumnName() + "\",");
			isFirst = false;
		} else {
			methodInsertAll.getAnnotations().add("\"," + introspectedColumn.getActualColumnName() + "\",");
		}
	}
	methodInsertAll.getAnnotations().add("\")\",");
	methodInsertAll.getAnnotations().add("\" VALUES \",");
	// The foreach collection name must match the @Param name given to the list parameter below, or
	// the script cannot find the list.
	methodInsertAll.getAnnotations().add("\" <foreach collection=\\\"recordList\\\" item=\\\"record\\\" index=\\\"index\\\" separator=\\\",\\\">\",");
	isFirst = true;
	for (IntrospectedColumn introspectedColumn : introspectedTable.getAllColumns()) {
		if (isFirst) {
			methodInsertAll.getAnnotations().add("\"(#{record." + introspectedColumn.getJavaProperty() + ",jdbcType=" +  introspectedColumn.getJdbcTypeName() + "}\",");
			isFirst = false;
		} else {
			methodInsertAll.getAnnotations().add("\",#{record." + introspectedColumn.getJavaProperty() + ",jdbcType=" +  introspectedColumn.getJdbcTypeName() + "}\",");
		}
	}	
	methodInsertAll.getAnnotations().add("\")\",");
	methodInsertAll.getAnnotations().add("\" </foreach ></script>\"})");
	// The element type is taken from the insert method's first parameter, so a record type R gives
	// List<R>.
	methodInsertAll.getParameters().add(new Parameter(new FullyQualifiedJavaType("List<" + method.getParameters().get(0).getType() + ">"), "recordList", "@Param(\"recordList\")"));
	methodInsertAll.setName("insertAll");
	methodInsertAll.setVisibility(JavaVisibility.PUBLIC);
	interfaze.addImportedType(FullyQualifiedJavaType.getNewListInstance());
	interfaze.addImportedType(new FullyQualifiedJavaType("org.apache.ibatis.annotations.Param"));
	interfaze.getMethods().add(methodInsertAll);
	// Returning the adapter's result keeps the original insert method as well.
	return super.clientInsertMethodGenerated(method, interfaze, introspectedTable);
  }
}
