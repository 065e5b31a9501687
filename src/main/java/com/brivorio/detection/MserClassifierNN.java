/*
 * Gives one shared instance whose native methods set up a model and classify descriptors, plus a
 * static filter that drops and releases weak descriptors.
 */
package com.brivorio.detection;

import android.content.res.AssetManager;

import java.util.List;
import java.util.ListIterator;

public class MserClassifierNN {
    @SuppressWarnings("FieldCanBeLocal")
    private final String logTag = "MserClassifierNN";
    @SuppressWarnings("FieldCanBeLocal")
    private final int featureLength = 256;

    private static MserClassifierNN instance;
    @SuppressWarnings("FieldCanBeLocal")
    private static final float logThreshold = (float) Math.log(0.1f); // log-score below which a descriptor is dropped

    private MserClassifierNN() {
    }

    /**
     * The instance is created on the first call, and the recheck inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static MserClassifierNN getInstance() {
        if (instance == null) {
            synchronized (MserClassifierNN.class) {
                if (instance == null) {
                    instance = new MserClassifierNN();
                }
            }
        }
        return instance;
    }

    /**
     * Scores are compared in log space, so log(0.05) is dropped and log(0.2) kept. Removal goes
     * through the iterator so the walk can continue, and each dropped descriptor is released after
     * it leaves the list.
     */
    public static void removeWeak(List<? extends Descriptor> detect) {
        ListIterator<? extends Descriptor> i = detect.listIterator();
        while (i.hasNext()) {
            Descriptor d = i.next();
            if (d.score < logThreshold) {
                i.remove();
                d.release();
            }
        }
    }

    public native float[] classifyFromNativeArray(long p, int offset);

    public native int init(AssetManager assetManager, String modelFilename, int inputType, int length, int size);
}
