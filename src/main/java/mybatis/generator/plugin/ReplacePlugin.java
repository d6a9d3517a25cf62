/*
 * Adds REPLACE INTO counterparts to generated MyBatis mapper code. The insertSelective provider
 * method is cloned into replaceSelective, with its final statement swapped for one that rewrites
 * INSERT INTO as REPLACE INTO. The mapper interface gains a matching replaceSelective whose copied
 * provider annotation points at that clone. The interface also gets replaceAll, a batch statement
 * built like a multi-row insert. The provider and interface hooks work as a pair, because the
 * interface method only runs through the provider's replaceSelective.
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
import org.mybatis.generator.api.dom.java.TopLevelClass;

public class ReplacePlugin extends PluginAdapter {
  public boolean validate(List<String> warnings) {
    // this plugin is always valid
    return true;
  }

  
  /**  
   * SQL构造器 replace into
   */
  @Override  
  public boolean providerInsertSelectiveMethodGenerated(Method method,TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {    
    Method methodReplace = new Method();
    
    for (String javaDoc : method.getJavaDocLines()) {
    	methodReplace.getJavaDocLines().add(javaDoc);
    }
    methodReplace.setReturnType(FullyQualifiedJavaType.getStringInstance());
    methodReplace.setName("replaceSelective");
    // The parameter type is copied from the original method's first parameter.
    methodReplace.getParameters().add(new Parameter(method.getParameters().get(0).getType(), "record"));
    methodReplace.setVisibility(JavaVisibility.PUBLIC);
    // Every body line of the generated insertSelective is copied as is, so the clone builds the
    // same SQL as the original up to its return.
    for (String bodyLine : method.getBodyLines()) {
    	methodReplace.addBodyLine(bodyLine);
    }
    // The copied final line is replaced, so the clone relies on the copied lines having filled
    // sql. String.replace swaps every occurrence, e.g. "INSERT INTO user ..." becomes "REPLACE
    // INTO user ...".
    methodReplace.getBodyLines().set(methodReplace.getBodyLines().size()-1, "return sql.toString().replace(\"INSERT INTO \", \"REPLACE INTO \");");
    topLevelClass.addMethod(methodReplace);
    return super.providerInsertSelectiveMethodGenerated(method, topLevelClass, introspectedTable);  
  }
  
  /**
   * Mapper接口 replace into
   */
  @Override  
  public boolean clientInsertSelectiveMethodGenerated(Method method, Interface interfaze, IntrospectedTable introspectedTable) {  	
    Method methodReplace = new Method();
    for (String javaDoc : method.getJavaDocLines()) {
    	methodReplace.getJavaDocLines().add(javaDoc);
    }
    for (String annotation : method.getAnnotations()) {
    	// Renaming insertSelective to replaceSelective inside the copied annotations makes the
    	// provider annotation call the clone made above instead of the original.
    	methodReplace.addAnnotation(annotation.replace("insertSelective", "replaceSelective"));
    }
    // Declared to return an int row count, the same as the generated insert methods.
    methodReplace.setReturnType(FullyQualifiedJavaType.getIntInstance());
    methodReplace.setName("replaceSelective");
    methodReplace.getParameters().add(new Parameter(method.getParameters().get(0).getType(), "record"));
    interfaze.addMethod(methodReplace);
    return super.clientInsertSelectiveMethodGenerated(method, interfaze, introspectedTable);
  }
  
  /**
   * Mapper接口 replace all
   */
  @Override
  public boolean clientInsertMethodGenerated(Method method, Interface interfaze, IntrospectedTable introspectedTable) {
	Method methodReplaceAll = new Method();     
	for (String javaDoc : method.getJavaDocLines()) {
		methodReplaceAll.getJavaDocLines().add(javaDoc);
	}  
	// Same statement layout as the batch insert: the column list once, then one values tuple per
	// list element. The only difference is that the statement opens with REPLACE INTO.
	methodReplaceAll.getAnnotations().add("@Insert({ \"<script> REPLACE INTO " + introspectedTable.getTableConfiguration() + "\",");
	boolean isFirst = true;
	for (IntrospectedColumn introspectedColumn : introspectedTable.getAllColumns()) {
		if (isFirst) {
			methodReplaceAll.getAnnotations().add("\"(" + introspectedColumn.getActualColumnName() + "\",");
			isFirst = false;
		} else {
			methodReplaceAll.getAnnotations().add("\"," + introspectedColumn.getActualColumnName() + "\",");
		}
	}
	methodReplaceAll.getAnnotations().add("\")\",");
	methodReplaceAll.getAnnotations().add("\" VALUES \",");
	// The foreach collection must match the @Param name "recordList" on the parameter added below.
	methodReplaceAll.getAnnotations().add("\" <foreach collection=\\\"recordList\\\" item=\\\"record\\\" index=\\\"index\\\" separator=\\\",\\\">\",");
	isFirst = true;
	for (IntrospectedColumn introspectedColumn : introspectedTable.getAllColumns()) {
		if (isFirst) {
			methodReplaceAll.getAnnotations().add("\"(#{record." + introspectedColumn.getJavaProperty() + ",jdbcType=" +  introspectedColumn.getJdbcTypeName() + "}\",");
			isFirst = false;
		} else {
			methodReplaceAll.getAnnotations().add("\",#{record." + introspectedColumn.getJavaProperty() + ",jdbcType=" +  introspectedColumn.getJdbcTypeName() + "}\",");
		}
	}	
	methodReplaceAll.getAnnotations().add("\")\",");
	methodReplaceAll.getAnnotations().add("\" </foreach ></script>\"})");
	// The list element type is the insert method's first parameter type.
	methodReplaceAll.getParameters().add(new Parameter(new FullyQualifiedJavaType("List<" + method.getParameters().get(0).getType() + ">"), "recordList", "@Param(\"recordList\")"));
	methodReplaceAll.setName("replaceAll");
	methodReplaceAll.setVisibility(JavaVisibility.PUBLIC);
	interfaze.addImportedType(FullyQualifiedJavaType.getNewListInstance());
	interfaze.addImportedType(new FullyQualifiedJavaType("org.apache.ibatis.annotations.Param"));
	interfaze.getMethods().add(methodReplaceAll);
	// Returning the adapter's result keeps the original insert method in the interface.
	return super.clientInsertMethodGenerated(method, interfaze, introspectedTable);
  }
}
