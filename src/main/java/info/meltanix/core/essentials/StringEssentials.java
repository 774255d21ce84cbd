/*
 * Handles a list kept as one string joined by a separator: the caller splits it, tests membership
 * with contains, edits it with removeEntriesFromArray and rejoins it with glue.
 */
package info.meltanix.core.essentials;

import java.util.ArrayList;
import java.util.List;

/**
 * String array helpers for lists that are stored as one joined string.
 */
public class StringEssentials
{
    /**
     * Matches whole entries by equals, so a prefix such as "wor" is not found in "work".
     */
    public static boolean contains(String[] array, String value)
    {
        for (String entry : array)
        {
            if (entry.equals(value))
            {
                return true;
            }
        }
        return false;
    }

    public static String glue(String[] array, String separator)
    {
        return String.join(separator, array);
    }

    /**
     * Builds a new array of every entry not equal to value, keeping the order of the ones left.
     */
    public static String[] removeEntriesFromArray(String[] array, String value)
    {
        List<String> kept = new ArrayList<String>();
        for (String entry : array)
        {
            if (!entry.equals(value))
            {
                kept.add(entry);
            }
        }
        return kept.toArray(new String[0]);
    }
}
