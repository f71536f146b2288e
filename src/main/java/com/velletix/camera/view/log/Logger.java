package com.velletix.camera.view.log;

import com.velletix.idverification.utils.Loggers;

/**
 * The face camera's logger: the SDK's {@link Loggers} under the name the face preview and engine
 * import, plus the {@code error} level they call.
 */
public class Logger extends Loggers {

    public static void error(String msg) {
        e(msg);
    }
}
