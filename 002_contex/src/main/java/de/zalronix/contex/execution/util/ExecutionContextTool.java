package de.zalronix.contex.execution.util;

import de.zalronix.contex.execution.ExecutionContext;
import de.zalronix.contex.execution.ExecutionContextHolder;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>ExecutionContextTool</code> is utility class, which allows to perform
 * ${..} substition on a string based on current execution context.
 * 
 * 
 */
public class ExecutionContextTool {

    /**
     * Non-greedy group so "${a}${b}" yields two variables, "a" and "b", not one variable "a}${b".
     */
    private static final Pattern PATTERN = Pattern.compile("\\$\\{(.*?)\\}");

    private ExecutionContextTool() {
        super();
    }

    /**
     * <code>substitute</code> replaces ${..} signs in string by value of current execution context.
     * 
     * @param string example'"${..}"'
     * @return the string with all known variables replaced
     */
    public static String substitute(String string) {
        // Unknown variables are not appended here, so appendTail later copies them through
        // unchanged, e.g. "${x}" stays literal when x has no value.
        StringBuffer sb = new StringBuffer();
        Matcher matcher = PATTERN.matcher(string);
        ExecutionContext executionContext = ExecutionContextHolder.get();
        while(matcher.find()) {
            String variableName = matcher.group(1);
            Serializable value = executionContext.get(variableName);
            // quoteReplacement keeps "$" and "\" in values from being read as group references.
            if(value != null)
                matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(value)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

}
