/*
 * Singleton that writes behaviour-check events to the Android log under the tag BehaviourCheck.
 * Errors are logged at error level through their toString, and normal events at info level as
 * module and message.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check;

import android.util.Log;

import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCError;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCModuleEnum;

public class LGBehaviourCheck {
    private static final LGBehaviourCheck INSTANCE = new LGBehaviourCheck();

    public static LGBehaviourCheck behaviour() {
        return INSTANCE;
    }

    public void error(BCError error) {
        Log.e("BehaviourCheck", error.toString());
    }

    public void normal(BCModuleEnum module, String message) {
        Log.i("BehaviourCheck", module + " " + message);
    }
}
