/*
 * Axis-aligned rectangle kept as two arrays indexed by dimension, 0 for x and 1 for y. It can be
 * parsed from four comma-separated numbers, grown point by point, copied, or scaled about its
 * centre within ±180 by ±90.
 */
package com.cyrotia.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Envelope {

  /**
   * Matches four comma-separated numbers with optional spaces and minus signs. A field may be
   * empty and still match; Double.parseDouble then throws NumberFormatException.
   */
  public static Pattern patternEnvelope =
      Pattern.compile(" *(\\-?[0-9\\.]*) *, *(\\-?[0-9\\.]*) *, *(\\-?[0-9\\.]*) *, *(\\-?[0-9\\.]*) *"); //$NON-NLS-1$

  public static Envelope valueOf(String envelopeAsString) {
    double xmin, xmax, ymin, ymax;
    if (envelopeAsString == null)
      return null;
    Matcher matchedEnvelope = patternEnvelope.matcher(envelopeAsString);
    if (!matchedEnvelope.matches())
      return null;
    // The text order is xmin, ymin, xmax, ymax, while the constructor takes xmin, xmax, ymin,
    // ymax.
    xmin = Double.parseDouble(matchedEnvelope.group(1));
    ymin = Double.parseDouble(matchedEnvelope.group(2));
    xmax = Double.parseDouble(matchedEnvelope.group(3));
    ymax = Double.parseDouble(matchedEnvelope.group(4));
    return new Envelope(xmin, xmax, ymin, ymax);
  }

  private double[] maximum = new double[2];

  private double[] minimum = new double[2];

  public Envelope(double xmin, double xmax, double ymin, double ymax) {
    super();
    this.minimum[0] = xmin;
    this.minimum[1] = ymin;
    this.maximum[0] = xmax;
    this.maximum[1] = ymax;
  }

  public double[][] asList() {
    // Returns the internal arrays, not copies, so writes to the result change this envelope.
    return new double[][] {this.minimum, this.maximum};
  }

  public Envelope copy() {
    return new Envelope(this.getMinimum(0), this.getMaximum(0), this.getMinimum(1),
        this.getMaximum(1));
  }

  public void extend(double x, double y) {
    this.minimum[0] = Math.min(this.minimum[0], x);
    this.minimum[1] = Math.min(this.minimum[1], y);
    this.maximum[0] = Math.max(this.maximum[0], x);
    this.maximum[1] = Math.max(this.maximum[1], y);
  }

  public double getMaximum(int dim) {
    return maximum[dim];
  }

  public double getMinimum(int dim) {
    return minimum[dim];
  }

  /**
   * Treats p_percent as a factor applied to the half-size around the centre, then clamps the
   * result. For example, x from 0 to 10 with factor 2 gives centre 5 and half-size 10, so x
   * becomes -5 to 15.
   */
  public void scale(double p_percent) {
    double[] mp = new double[2];
    mp[0] = (minimum[0] + maximum[0]) / 2;
    mp[1] = (minimum[1] + maximum[1]) / 2;
    double[] size = new double[2];
    size[0] = maximum[0] - minimum[0];
    size[1] = maximum[1] - minimum[1];

    minimum[0] = Math.max(mp[0] - (size[0] / 2) * p_percent, -180.0);
    maximum[0] = Math.min(mp[0] + (size[0] / 2) * p_percent, 180.0);
    minimum[1] = Math.max(mp[1] - (size[1] / 2) * p_percent, -90.0);
    maximum[1] = Math.min(mp[1] + (size[1] / 2) * p_percent, 90.0);

  }
}
