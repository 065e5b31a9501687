/*
 * Binarizes an image with a local mean threshold, keeps the outer contours of the result with
 * their bounding boxes, then drops each candidate that any filter of a fresh ContourFilterSet
 * rejects against the primary and secondary images. Survivors are returned in a DetectionResult,
 * and dropped contours are released at once.
 */
package com.brivorio.detection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

import unnamed.ContourFilterSet;
import unnamed.DetectionResult;
import unnamed.DetectorBase;
import unnamed.DetectorConfig;

public class BinaryCharacterDetector extends DetectorBase {

  public final DetectionResult detectCharacters(Mat original, int threshold, float offset) {
    Mat binaryImage = new Mat();
    List<Descriptor> descriptors = new LinkedList<>();

    // Each pixel is compared with the mean of its 121x121 neighbourhood minus offset, giving 1 or
    // 0; the threshold argument is passed as the OpenCV threshold type.
    Imgproc.adaptiveThreshold(original, binaryImage, 1, Imgproc.ADAPTIVE_THRESH_MEAN_C, threshold, 121, offset);

    List<MatOfPoint> contours = new ArrayList<>();
    Mat hierarchy = new Mat();
    Imgproc.findContours(binaryImage, contours, hierarchy, Imgproc.RETR_CCOMP, Imgproc.CHAIN_APPROX_SIMPLE);

    if (contours.isEmpty()) {
      descriptors = Collections.emptyList();
    } else {
      for (int i = 0; i < contours.size(); i++) {
        // With RETR_CCOMP, index 3 of each hierarchy row is the parent index, so -1 marks an outer
        // boundary and holes are released.
        double[] hier = hierarchy.get(0, i);
        MatOfPoint contour = contours.get(i);

        // Keep only outer contours (no parent in the hierarchy)
        if ((int) hier[3] == -1) {
          Rect boundingBox = Imgproc.boundingRect(contour);
          descriptors.add(new Descriptor(contour, boundingBox));
        } else {
          contour.release();
        }
      }
    }
    binaryImage.release();
    hierarchy.release();

    ContourFilterSet filterSet = new ContourFilterSet();
    Mat primaryImage = this.primaryImage;
    Mat secondaryImage = this.secondaryImage;
    boolean shouldIgnoreIllegalTokens = ((DetectorConfig) this).ignoreIllegalTokens;
    Iterator<Descriptor> descriptorIterator = descriptors.iterator();
    while (descriptorIterator.hasNext()) {
      Descriptor descriptor = descriptorIterator.next();
      boolean shouldRemove = false;

      for (Iterator<? extends ContourFilterSet.ContourFilter> filterIterator = filterSet.filters.iterator(); filterIterator
          .hasNext(); ) {
        // Checking stops at the first rejecting filter.
        if (filterIterator.next().rejects(descriptor, primaryImage, secondaryImage)) {
          shouldRemove = true;
          break;
        }
      }

      if (shouldRemove) {
        // Removing through the iterator keeps the walk valid, and the rejected descriptor's native
        // memory is freed.
        descriptorIterator.remove();
        descriptor.release();
      }
    }

    return new DetectionResult(descriptors);
  }
}
