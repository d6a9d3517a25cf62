/*
 * Adds name metadata to the generated base record, primary key and with-BLOBs classes. All three
 * hooks call makeName and return true, so the classes are still generated. makeName gives a class
 * a String tableName holding the table configuration's text. For every existing field it adds a
 * String <field>ColName holding the column name parsed from that field's javadoc. Each new field
 * gets accessors.
 */
package mybatis.generator.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.PluginAdapter;
import org.mybatis.generator.api.dom.java.Field;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;
import org.mybatis.generator.api.dom.java.TopLevelClass;

public class MakeNamePlugin extends PluginAdapter {
    @Override
    public boolean validate(List warnings) {
        return true;
    }
    @Override
    public void setProperties(Properties properties) {
        super.setProperties(properties);
    }
    /**
     * Adds the table name and column name properties to the base record class.
     *
     * @param topLevelClass
     * @param introspectedTable
     * @return true
     */
    @Override
    public boolean modelBaseRecordClassGenerated(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {
        makeName(topLevelClass, introspectedTable);
        return true;
    }

    @Override
    public boolean modelPrimaryKeyClassGenerated(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {
        makeName(topLevelClass, introspectedTable);
        return true;
    }

    @Override
    public boolean modelRecordWithBLOBsClassGenerated(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {
        makeName(topLevelClass, introspectedTable);
        return true;
    }

    /**
     * make the tableName field with its getter, and for each field a colName field with its setter and getter
     * @param topLevelClass
     * @param introspectedTable
     */
    protected void makeName(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {
        // New members are gathered in these lists and appended only after the loop. This way the
        // class's field list is not changed while it is being iterated, and only the original
        // fields get ColName companions.
        List<Field> fields = new ArrayList();
        List<Method> methods = new ArrayList();

        boolean isFirst = true;
        for (Field field : topLevelClass.getFields()) {

            // tableName and its getter are created once, on the first field, and borrow that
            // field's javadoc. A class with no fields gets neither.
            if (isFirst) {
                isFirst = false;
                // Create a table colName
                Field Tfield = new Field();
                Tfield.setVisibility(JavaVisibility.PRIVATE);
                Tfield.setType(FullyQualifiedJavaType.getStringInstance());
                Tfield.setName("tableName");
                // The initializer is wrapped in quotes so the generated code holds a string
                // literal of the table configuration's text.
                Tfield.setInitializationString("\"" + introspectedTable.getTableConfiguration().toString() + "\"");
                for (String javadoc : field.getJavaDocLines()) {
                    Tfield.addJavaDocLine(javadoc);
                }
                fields.add(Tfield);
                //create the getter method of table colName
                Method Tmethod = new Method();
                Tmethod.setVisibility(JavaVisibility.PUBLIC);
                Tmethod.setName("getTableName");
                Tmethod.setReturnType(FullyQualifiedJavaType.getStringInstance());
                Tmethod.addBodyLine("return this.tableName;");
                for (String javadoc : field.getJavaDocLines()) {
                    // Javadoc is copied with every "field" replaced by "method" so it reads as a
                    // method comment.
                    Tmethod.addJavaDocLine(javadoc.replace("field", "method"));
                }
                methods.add(Tmethod);
            }

            // Create a field colName
            Field Nfield = new Field();
            Nfield.setVisibility(JavaVisibility.PRIVATE);
            Nfield.setType(FullyQualifiedJavaType.getStringInstance());
            Nfield.setName(field.getName() + "ColName");
            // Stays null unless one of the field's javadoc lines names its database column.
            Nfield.setInitializationString("null");
            for (String javadoc : field.getJavaDocLines()) {
                Nfield.addJavaDocLine(javadoc);
                // The column name is the text after the last dot of that line. For example, "This
                // field corresponds to the database column t.user_name" gives "user_name".
                if (javadoc.indexOf("This field corresponds to the database column") != -1) {
                    Nfield.setInitializationString("\"" + javadoc.substring(javadoc.lastIndexOf(".") + 1, javadoc.length()) + "\"");
                }
            }
            fields.add(Nfield);

            //set the setter method of field colName
            Method Smethod = new Method();
            Smethod.setVisibility(JavaVisibility.PUBLIC);
            // Only the first letter is capitalized: field userId yields setUserIdColName here and
            // getUserIdColName below.
            Smethod.setName("set" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1, field.getName().length()) + "ColName");
            Smethod.addParameter(new Parameter(FullyQualifiedJavaType.getStringInstance(), field.getName() + "ColName"));
            Smethod.addBodyLine("this." + field.getName() + "ColName=" + field.getName() + "ColName;");
            for (String javadoc : field.getJavaDocLines()) {
                Smethod.addJavaDocLine(javadoc.replace("field", "method"));
            }
            methods.add(Smethod);

            //set the getter method of field colName
            Method Gmethod = new Method();
            Gmethod.setVisibility(JavaVisibility.PUBLIC);
            Gmethod.setName("get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1, field.getName().length()) + "ColName");
            Gmethod.setReturnType(FullyQualifiedJavaType.getStringInstance());
            Gmethod.addBodyLine("return this." + field.getName() + "ColName;");
            for (String javadoc : field.getJavaDocLines()) {
                Gmethod.addJavaDocLine(javadoc.replace("field", "method"));
            }
            methods.add(Gmethod);
        }


        // The new members go after the existing ones, so the generated accessors follow the
        // class's original members.
        topLevelClass.getFields().addAll(fields);
        topLevelClass.getMethods().addAll(methods);
    }

}
