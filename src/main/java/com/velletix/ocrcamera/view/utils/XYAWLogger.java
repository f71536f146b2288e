package com.velletix.ocrcamera.view.utils;

import com.velletix.idverification.utils.Loggers;

/**
 * The card side's logger: the SDK's {@link Loggers} under the name the camera and card classes use.
 */
public class XYAWLogger extends Loggers {
}
