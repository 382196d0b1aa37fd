/*
 * Finds every R.type.name used in the .java files under src/main/java, reads that name's int from
 * the generated R class by reflection, and asks Resources for the type and entry name of that id.
 * Any id that resolves to another type or name, or to nothing, is collected as "type/name ->
 * result", and the test fails unless that list is empty.
 */
package com.hl.robotapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Every R.type.name the code uses resolves, through R.java's number, to the resource of that type and name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void idsTheCodeUsesResolveToTheirNames() throws Exception {
        // The lookbehind skips qualified uses such as android.R.id.x and longer names ending in R;
        // e.g. R.id.connect gives id and connect.
        Pattern use = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        TreeSet<String> used = new TreeSet<>();
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.walk(Paths.get("src/main/java"))) {
            // Path.endsWith compares the last path element, so only a file named exactly R.java is
            // skipped.
            s.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java")).forEach(files::add);
        }
        for (Path p : files) {
            Matcher m = use.matcher(read(p));
            while (m.find()) {
                // styleable is skipped because many of its fields are int arrays, which getInt
                // below cannot read.
                if (!m.group(1).equals("styleable")) used.add(m.group(1) + "/" + m.group(2));
            }
        }
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<>();
        for (String u : used) {
            String[] tn = u.split("/");
            // Each type is the nested class R$type; a name missing from it throws here instead of
            // being listed.
            int id = R.class.getClassLoader().loadClass(R.class.getName() + "$" + tn[0]).getField(tn[1]).getInt(null);
            try {
                String got = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
                if (!got.equals(u)) wrong.add(u + " -> " + got);
            } catch (Resources.NotFoundException e) {
                wrong.add(u + " -> missing");
            }
        }
        assertEquals(new ArrayList<String>(), wrong);
    }

    private static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), "UTF-8");
    }
}
