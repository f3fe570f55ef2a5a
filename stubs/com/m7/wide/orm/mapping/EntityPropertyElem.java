// Stand-in for the IDE: a property tag of a mapped class, with its Java type as Hibernate resolves it.
package com.m7.wide.orm.mapping;

import com.github.javaparser.ParseProblemException;
import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.m7.util.ObjectUtil;
import com.m7.util.StringUtil;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.webapp.DataType;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class EntityPropertyElem extends TagElem {
    private static final Map<String, String> BASIC_TYPES = Map.ofEntries(Map.entry("string", "java.lang.String"),
        Map.entry("integer", "java.lang.Integer"), Map.entry("int", "java.lang.Integer"),
        Map.entry("long", "java.lang.Long"), Map.entry("short", "java.lang.Short"), Map.entry("byte", "java.lang.Byte"),
        Map.entry("boolean", "java.lang.Boolean"), Map.entry("character", "java.lang.Character"),
        Map.entry("float", "java.lang.Float"), Map.entry("double", "java.lang.Double"),
        Map.entry("big_decimal", "java.math.BigDecimal"), Map.entry("big_integer", "java.math.BigInteger"),
        Map.entry("date", "java.util.Date"), Map.entry("time", "java.util.Date"),
        Map.entry("timestamp", "java.util.Date"), Map.entry("calendar", "java.util.Calendar"));

    public EntityPropertyElem(Document doc) {
        super(doc);
    }

    /** A Hibernate basic type's Java type, a class name as it is, or without a type the property's declared type. */
    public DataType getDataType() {
        String type = ElementUtil.getFixedAttrValue(this, "type");
        type = type == null ? getDeclaredType() : BASIC_TYPES.getOrDefault(type, type);
        return type == null ? null : new DataType(type);
    }

    /** The type of the property's field or getter in the entity class's source under src/; null if not found. */
    private String getDeclaredType() {
        String name = ElementUtil.getFixedAttrValue(this, "name");
        String className = ((EntityElem) getParent()).getBeanClassName();
        File src = new File(getDocument().getWebApp().getProject().getProjectFolder(), "src");
        try {
            CompilationUnit unit = StaticJavaParser.parse(new File(src, className.replace('.', '/') + ".java"));
            String type = unit.findFirst(VariableDeclarator.class, v -> v.getNameAsString().equals(name)
                    && v.getParentNode().filter(FieldDeclaration.class::isInstance).isPresent())
                .map(VariableDeclarator::getTypeAsString)
                .or(() -> unit.findFirst(MethodDeclaration.class, m -> m.getParameters().isEmpty()
                    && m.getNameAsString().matches("(get|is)" + StringUtil.initUpper(name)))
                    .map(MethodDeclaration::getTypeAsString))
                .orElse(null);
            return type == null ? null : qualify(type, unit, ObjectUtil.getPackageName(className));
        } catch (IOException | ParseProblemException e) {
            return null;
        }
    }

    /** A simple type name qualified by the source's imports, else java.lang, else the class's package. */
    private static String qualify(String type, CompilationUnit unit, String pkg) {
        if (type.contains(".") || Character.isLowerCase(type.charAt(0)))
            return type;
        for (ImportDeclaration imp : unit.getImports())
            if (!imp.isAsterisk() && imp.getName().getIdentifier().equals(type))
                return imp.getNameAsString();
        try {
            return Class.forName("java.lang." + type).getName();
        } catch (ClassNotFoundException e) {
            return pkg == null ? type : pkg + '.' + type;
        }
    }
}
