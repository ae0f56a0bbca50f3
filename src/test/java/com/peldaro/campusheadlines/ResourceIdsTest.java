/*
 * Reads the R.java that aapt generated under target/aapt-r. For each int field of each nested
 * resource class that also exists in the compiled R, it asserts that the two ids are equal. Fields
 * that the compiled R lacks are skipped. The final count check fails the test when the regexes
 * match too little, for example if the generated file's layout changes.
 */
package com.peldaro.campusheadlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The resources aapt packages must carry the ids of the committed R.java, which the app's code is compiled with. */
public class ResourceIdsTest {

    @Test
    public void aaptGivesEveryResourceTheIdOfTheCommittedR() throws Exception {
        String generated = new String(Files.readAllBytes(Paths.get("target/aapt-r/com/peldaro/campusheadlines/R.java")), "UTF-8");
        // The lazy body ends at the first newline followed by four spaces and a closing brace,
        // which is taken as the end of one nested class. Group 1 is the class name, such as
        // drawable, and it is joined to R with $ below.
        Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(generated);
        int compared = 0;
        while (type.find()) {
            Matcher field = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
            while (field.find()) {
                Class<?> committed;
                try {
                    committed = Class.forName(R.class.getName() + "$" + type.group(1));
                    committed.getField(field.group(1));
                } catch (ReflectiveOperationException notInCommittedR) {
                    continue;
                }
                assertEquals(type.group(1) + "/" + field.group(1), committed.getField(field.group(1)).getInt(null),
                        Integer.decode(field.group(2)).intValue());
                compared++;
            }
        }
        assertTrue(compared > 100);
    }
}
