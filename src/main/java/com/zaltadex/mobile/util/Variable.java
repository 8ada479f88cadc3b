/*
 * Holds a named list of string values and reads such lists from text, one per line, as a name
 * ending in "=" followed by value tokens. readVariableList pulls tokens from a TokenStream,
 * getVariableArray and getVariable look up values by name, and toString writes a variable back in
 * that line form.
 */
package com.zaltadex.mobile.util;

import com.zaltadex.mobile.io.TokenStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class Variable
{
    public static final String STRING_VARIABLE_LIST_SUFFIX = "\n";

    private final String m_name;
    private final String[] m_values;

    public Variable(String name, String value)
    {
        m_name = name;
        m_values = new String[]{value};
    }

    public Variable(String name, String value1, String value2)
    {
        m_name = name;
        m_values = new String[]{value1, value2};
    }

    public Variable(String name, String value1, String value2, String value3, String value4)
    {
        m_name = name;
        m_values = new String[]{value1, value2, value3, value4};
    }

    public Variable(String name, String[] values)
    {
        m_name = name;
        // The array is stored as passed, not copied, so later changes by the caller show through
        // getValues.
        m_values = values;
    }

    /**
     * Reads a list of "name=" variables, each with the values up to the end of its line, from a token stream.
     */
    public static Variable[] readVariableList(TokenStream is) throws IOException
    {
        GVector vTokens = new GVector();
        GVector vVariables = new GVector();

        // Reading stops at the first token that does not end with "=".
        while (is.peekToken().endsWith("="))
        {
            String name = is.readToken();
            // The token after the name is taken as a value before the end-of-line check, so each
            // variable read gets at least one value.
            vTokens.addElement(is.readToken());
            while (!is.endOfLine())
            {
                vTokens.addElement(is.readToken());
            }
            vVariables.addElement(
                new Variable(name.substring(0, name.length() - 1), vTokens.toStringArray()));
            // Safe to clear because toStringArray copied the tokens into a new array.
            vTokens.removeAllElements();
        }

        return vVariables.toVariableArray();
    }


    /**
     * Reads a list of variables from a string.
     */
    public static Variable[] readVariableList(String vars) throws Exception
    {
        Variable[] variables;

        if (vars == null)
        {
            variables = new Variable[0];
        }
        else
        {
            TokenStream ts = new TokenStream(new ByteArrayInputStream(vars.getBytes("UTF-8")));
            variables = readVariableList(ts);
        }

        return variables;
    }

    public static String[] getVariableArray(Variable[] variables, String name)
    {
        String[] values = null;

        for (int i = 0; i < variables.length; i++)
        {
            // Matching ignores case and the first match wins, so a duplicate name later in the
            // array is never returned.
            if (variables[i].m_name.equalsIgnoreCase(name))
            {
                values = variables[i].m_values;
                break;
            }
        }

        return values;
    }

    public static String getVariable(Variable[] variables, String name)
    {
        String[] values = getVariableArray(variables, name);
        String v;

        if (values == null)
        {
            v = null;
        }
        else
        {
            // Joins values with tabs, e.g. {"a", "b"} gives "a\tb"; a name with no match gives
            // null.
            v = values[0];
            for (int i = 1; i < values.length; i++)
            {
                v += "\t" + values[i];
            }
        }

        return v;
    }

    public String[] getValues()
    {
        return m_values;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * Formats as "name=", each value preceded by a tab, followed by a newline.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(m_name).append("=");

        for (int i = 0; i < m_values.length; i++)
        {
            sb.append("\t").append(m_values[i]);
        }

        sb.append(STRING_VARIABLE_LIST_SUFFIX);

        return sb.toString();
    }
}
