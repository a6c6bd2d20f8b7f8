/*
 * Uses reflection to find every public method whose name starts with "save" in each SaveUtils
 * class and pairs it with the getter of the same suffix. For each pair it checks three things: a
 * read before any write gives the default, a read after a write gives the value, and a different
 * preference file stays empty. The wrapped context records each mode passed to
 * getSharedPreferences, so the test can require that both classes open files only in MODE_PRIVATE.
 */
package functions;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Every save/get pair of functions.SaveUtils and velneza.functions.SaveUtils, in the app's private preferences. */
@RunWith(RobolectricTestRunner.class)
public class SaveUtilsTest {

    private final Set<Integer> modes = new HashSet<Integer>();
    /**
     * The recorded modes are shared by both checkPairs runs, so the final assertion covers both
     * classes.
     */
    private final Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            modes.add(mode);
            return super.getSharedPreferences(name, mode);
        }
    };

    private int checkPairs(Class<?> saveUtils) throws Exception {
        int pairs = 0;
        for (Method save : saveUtils.getMethods()) {
            if (!save.getName().startsWith("save"))
                continue;
            Method get = null;
            // substring(4) drops "save", and the match ignores case, so saveFoo pairs with getfoo
            // or getFoo. With no match, get stays null and the invoke below throws.
            for (Method m : saveUtils.getMethods())
                if (m.getName().equalsIgnoreCase("get" + save.getName().substring(4)))
                    get = m;
            // The key holds the class and method names, so no two pairs share a preference entry.
            String tag = saveUtils.getName() + "." + save.getName();
            assertEquals(save.getName(), "none", get.invoke(null, "PREFERENCE", context, tag, "none"));
            save.invoke(null, "PREFERENCE", context, tag, "value of " + tag);
            assertEquals(save.getName(), "value of " + tag, get.invoke(null, "PREFERENCE", context, tag, "none"));
            // Reading the same key from the "OTHER" file must still give the default, so each name
            // maps to its own file.
            assertEquals(save.getName(), "none", get.invoke(null, "OTHER", context, tag, "none"));
            pairs++;
        }
        return pairs;
    }

    @Test
    public void eachSavedValueReadsBackAndAMissingOneGivesTheDefault() throws Exception {
        // The exact counts, 24 and 3, make adding or removing a save method fail this test.
        assertEquals(24, checkPairs(SaveUtils.class));
        assertEquals(3, checkPairs(velneza.functions.SaveUtils.class));
        assertEquals(Collections.singleton(Context.MODE_PRIVATE), modes);
    }
}
