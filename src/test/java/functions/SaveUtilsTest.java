package functions;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** Every save/get pair of functions.SaveUtils and velneza.functions.SaveUtils. */
@RunWith(RobolectricTestRunner.class)
public class SaveUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private int checkPairs(Class<?> saveUtils) throws Exception {
        int pairs = 0;
        for (Method save : saveUtils.getMethods()) {
            if (!save.getName().startsWith("save"))
                continue;
            Method get = null;
            for (Method m : saveUtils.getMethods())
                if (m.getName().equalsIgnoreCase("get" + save.getName().substring(4)))
                    get = m;
            String tag = saveUtils.getName() + "." + save.getName();
            assertEquals(save.getName(), "none", get.invoke(null, "PREFERENCE", context, tag, "none"));
            save.invoke(null, "PREFERENCE", context, tag, "value of " + tag);
            assertEquals(save.getName(), "value of " + tag, get.invoke(null, "PREFERENCE", context, tag, "none"));
            assertEquals(save.getName(), "none", get.invoke(null, "OTHER", context, tag, "none"));
            pairs++;
        }
        return pairs;
    }

    @Test
    public void eachSavedValueReadsBackAndAMissingOneGivesTheDefault() throws Exception {
        assertEquals(24, checkPairs(SaveUtils.class));
        assertEquals(3, checkPairs(velneza.functions.SaveUtils.class));
    }
}
