/*
 * Builds a readable text dump of a message by reflection on its declared methods rather than from
 * a schema. appendFields gathers setters, public no-argument has-methods and getters, walks the
 * getters in name order and hands each value to appendField. appendField formats scalars, strings,
 * bytes, nested messages, lists and map entries, indenting two spaces per nesting level. Nested
 * messages recurse back into appendFields, and each level ends with the message's extension writer
 * when it has one.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class TextFormatPrinter {
    public static final char[] PADDING = new char[80];

    static {
        Arrays.fill(PADDING, ' ');
    }

    public static String debugString(ResultProvider messageOrBuilder, String reason) {
        StringBuilder stringBuilder = new StringBuilder();
        // The header has no newline, but each field starts its own line, so the dump continues on
        // the line after the reason.
        stringBuilder.append("# ").append(reason);
        appendFields(messageOrBuilder, stringBuilder, 0);
        return stringBuilder.toString();
    }

    public static void appendIndent(int i, StringBuilder stringBuilder) {
        while (i > 0) {
            char[] cArr = PADDING;
            // Copies at most 80 spaces per pass. An indent of 170 is written as 80, 80 and 10;
            // zero or a negative value writes nothing.
            int length = i > cArr.length ? cArr.length : i;
            stringBuilder.append(cArr, 0, length);
            i -= length;
        }
    }

    public static void appendField(StringBuilder stringBuilder, int i, String str, Object obj) {
        if (obj instanceof List) {
            for (Object next : (List) obj) {
                appendField(stringBuilder, i, str, next);
            }
        } else if (obj instanceof Map) {
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                appendField(stringBuilder, i, str, entry);
            }
        } else {
            stringBuilder.append('\n');
            appendIndent(i, stringBuilder);
            // An empty name is left as is, which also keeps charAt(0) from failing.
            if (!str.isEmpty()) {
                // camelCase field name to snake_case
                StringBuilder stringBuilder2 = new StringBuilder();
                // "PollTime" becomes "poll_time". Every upper-case letter gets its own underscore,
                // so "URL" becomes "u_r_l".
                stringBuilder2.append(Character.toLowerCase(str.charAt(0)));
                for (int i2 = 1; i2 < str.length(); i2++) {
                    char charAt = str.charAt(i2);
                    if (Character.isUpperCase(charAt)) {
                        stringBuilder2.append("_");
                    }
                    stringBuilder2.append(Character.toLowerCase(charAt));
                }
                str = stringBuilder2.toString();
            }
            stringBuilder.append(str);
            if (obj instanceof String) {
                stringBuilder.append(": \"");
                stringBuilder.append(TextEscaper.escape(ByteStrings.copyFromUtf8((String) obj)));
                stringBuilder.append('\"');
            } else if (obj instanceof ByteStrings) {
                stringBuilder.append(": \"");
                stringBuilder.append(TextEscaper.escape((ByteStrings) obj));
                stringBuilder.append('\"');
            } else if (obj instanceof GeneratedMessageBase) {
                stringBuilder.append(" {");
                // Nested messages recurse with the indent raised by two and close with a brace on
                // its own line at the outer indent.
                appendFields((GeneratedMessageBase) obj, stringBuilder, i + 2);
                stringBuilder.append("\n");
                appendIndent(i, stringBuilder);
                stringBuilder.append("}");
            } else if (obj instanceof Map.Entry) {
                stringBuilder.append(" {");
                Map.Entry entry = (Map.Entry) obj;
                // Map entries print as a block with key and value fields one level deeper. Those
                // names are already lower case, so the conversion leaves them as they are.
                int i3 = i + 2;
                appendField(stringBuilder, i3, "key", entry.getKey());
                appendField(stringBuilder, i3, "value", entry.getValue());
                stringBuilder.append("\n");
                appendIndent(i, stringBuilder);
                stringBuilder.append("}");
            } else {
                stringBuilder.append(": ").append(obj);
            }
        }
    }

    public static void appendFields(ResultProvider messageOrBuilder, StringBuilder stringBuilder, int i) {
        HashSet hashSet = new HashSet();
        HashMap hashMap = new HashMap();
        TreeMap treeMap = new TreeMap();
        // Only methods declared on the concrete class are seen, not inherited ones. The TreeMap
        // keeps getters sorted by name, which fixes the field order of the output.
        for (Method method : messageOrBuilder.getClass().getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
                if (method.getName().startsWith("set")) {
                    hashSet.add(method.getName());
                } else if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {
                    if (method.getName().startsWith("has")) {
                        hashMap.put(method.getName(), method);
                    } else if (method.getName().startsWith("get")) {
                        treeMap.put(method.getName(), method);
                    }
                }
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) treeMap.entrySet()) {
            String name = ((String) entry.getKey()).substring(3);
            boolean isDefault = false;
            // A getter such as getFooList that returns List is printed element by element under
            // the name Foo, converted to snake case. getFooOrBuilderList and a bare getList take
            // other paths.
            if (name.endsWith("List") && !name.endsWith("OrBuilderList") && !name.equals("List")) {
                Method listGetter = (Method) entry.getValue();
                if (listGetter != null && listGetter.getReturnType().equals(List.class)) {
                    appendField(stringBuilder, i, name.substring(0, name.length() - 4), GeneratedMessageBase.invokeGetter(listGetter, messageOrBuilder));
                    continue;
                }
            }
            if (name.endsWith("Map") && !name.equals("Map")) {
                Method mapGetter = (Method) entry.getValue();
                if (mapGetter != null && mapGetter.getReturnType().equals(Map.class) && !mapGetter.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(mapGetter.getModifiers())) {
                    appendField(stringBuilder, i, name.substring(0, name.length() - 3), GeneratedMessageBase.invokeGetter(mapGetter, messageOrBuilder));
                    continue;
                }
            }
            // A getter without a matching setter of any visibility is skipped.
            if (!hashSet.contains("set" + name)) {
                continue;
            } else if (!name.endsWith("Bytes") || !treeMap.containsKey("get" + name.substring(0, name.length() - 5))) {
                Method getter = (Method) entry.getValue();
                Method hasMethod = (Method) hashMap.get("has" + name);
                if (getter != null) {
                    Object value = GeneratedMessageBase.invokeGetter(getter, messageOrBuilder);
                    // Without a has-method, presence is judged from the value. false, zero, the
                    // empty string, empty bytes, enum ordinal 0 and a provider that is the same
                    // object as its own getResult() count as defaults and are omitted.
                    if (hasMethod == null) {
                        // without a has-method, only non-default values are printed
                        if (value instanceof Boolean) {
                            isDefault = !((Boolean) value).booleanValue();
                        } else if (value instanceof Integer) {
                            isDefault = ((Integer) value).intValue() == 0;
                        } else if (value instanceof Float) {
                            // Raw bits are compared, so -0.0 and NaN count as non-default and are
                            // printed, while only +0.0 is omitted.
                            isDefault = Float.floatToRawIntBits(((Float) value).floatValue()) == 0;
                        } else if (value instanceof Double) {
                            isDefault = Double.doubleToRawLongBits(((Double) value).doubleValue()) == 0;
                        } else if (value instanceof String) {
                            isDefault = value.equals("");
                        } else if (value instanceof ByteStrings) {
                            isDefault = value.equals(ByteStrings.EMPTY);
                        } else if (value instanceof ResultProvider) {
                            isDefault = value == ((ResultProvider) value).getResult();
                        } else if ((value instanceof Enum) && ((Enum) value).ordinal() == 0) {
                            isDefault = true;
                        }
                        // Types without a check here, such as Long, keep isDefault false and are
                        // always printed, including zero.
                        if (!isDefault) {
                            appendField(stringBuilder, i, name, value);
                        }
                    } else if (((Boolean) GeneratedMessageBase.invokeGetter(hasMethod, messageOrBuilder)).booleanValue()) {
                        // With a has-method, its Boolean answer alone decides, so a set field
                        // holding a default value is still printed.
                        appendField(stringBuilder, i, name, value);
                    }
                }
            } else {
                // Reached for getFooBytes when getFoo also exists, so that field is printed once,
                // through getFoo.
                continue;
            }
        }
        // This cast requires every message passed in to be a GeneratedMessageBase. Extensions are
        // appended after all regular fields, at the same indent.
        ExtensionWriter extensionWriter = ((GeneratedMessageBase) messageOrBuilder).extensionWriter;
        if (extensionWriter != null) {
            extensionWriter.appendTo(stringBuilder, i);
        }
    }
}
