package com.velletix.ocraction.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Checks the card engine's model asset.
 */
public class ModelValidator {

    /** The card engine's model, in the app's assets. */
    public static final String MODEL_FILE = "identity_point8_bin.bin";

    /**
     * @return whether the model asset exists
     */
    public static boolean isModelPresent(Context context) {
        try (InputStream in = context.getAssets().open(MODEL_FILE)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return true when the model data is missing or empty
     */
    public static boolean isDataInvalid(byte[] data) {
        return data == null || data.length == 0;
    }
}
