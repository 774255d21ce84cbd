/*
 * Checks the joined style-list helpers on a three-name list split at "#:#".
 */
package info.meltanix.core.essentials;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The style list is one string joined by "#:#": these rules keep its names whole.
 */
public class StringEssentialsTest
{
    @Test
    public void styleListRules()
    {
        String[] styles = "untitled#:#work#:#work2".split("#:#");

        assertTrue(StringEssentials.contains(styles, "work"));
        // A prefix of a stored name must not count as a match.
        assertFalse(StringEssentials.contains(styles, "wor"));
        assertEquals("untitled#:#work#:#work2", StringEssentials.glue(styles, "#:#"));
        // A single name joins with no separator added.
        assertEquals("untitled", StringEssentials.glue(new String[] {"untitled"}, "#:#"));
        // Only the exact name goes; "work2", which starts with "work", stays.
        assertArrayEquals(new String[] {"untitled", "work2"}, StringEssentials.removeEntriesFromArray(styles, "work"));
    }
}
