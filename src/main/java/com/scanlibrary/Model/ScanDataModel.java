/*
 * Holds the state of one scanned page: an id, a rotation, a brightness, a filter name, crop corner
 * points and several bitmap versions of the same image. Every method is a plain getter or setter
 * that does no checking or copying, so callers share the very list and bitmap objects stored here.
 */
package com.scanlibrary.Model;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.io.Serializable;
import java.util.ArrayList;

public class ScanDataModel implements Serializable {
  private int id=0;
  private int rotation=0;
  private Bitmap originalBitmap=null;
  private Bitmap normalCroppedBitmap=null;
  private Bitmap croppedBitmap=null;
  private Bitmap bwBitmap=null;
  private Bitmap scanBitmap=null;
  private Bitmap greyBitmap=null;
  /**
   * Starts as an empty list rather than null, so callers can iterate it before any points are set.
   */
  private ArrayList<PointF> croppedPoints=new ArrayList<>();

    /**
     * The default is 100f, and setBrightness accepts any value because it enforces no range.
     */
    private float brightness=100f;
    private String selectedFilter="";

    public float getBrightness() {
        return brightness;
    }

    public Bitmap getBwBitmap() {
        return bwBitmap;
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    /**
     * Returns the live list, so a caller that adds or removes points changes this model's points
     * too.
     */
    public ArrayList<PointF> getCroppedPoints() {
        return croppedPoints;
    }

    public Bitmap getGreyBitmap() {
        return greyBitmap;
    }

    public int getId() {
        return id;
    }

    public Bitmap getNormalCroppedBitmap() {
        return normalCroppedBitmap;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap getScanBitmap() {
        return scanBitmap;
    }

    public String getSelectedFilter() {
        return selectedFilter;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setBwBitmap(Bitmap bwBitmap) {
        this.bwBitmap = bwBitmap;
    }

    public void setCroppedBitmap(Bitmap croppedBitmap) {
        this.croppedBitmap = croppedBitmap;
    }

    /**
     * Stores the caller's list as given, so later edits to that list show up here, and null is
     * accepted.
     */
    public void setCroppedPoints(ArrayList<PointF> croppedPoints) {
        this.croppedPoints = croppedPoints;
    }

    public void setGreyBitmap(Bitmap greyBitmap) {
        this.greyBitmap = greyBitmap;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNormalCroppedBitmap(Bitmap normalCroppedBitmap) {
        this.normalCroppedBitmap = normalCroppedBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScanBitmap(Bitmap scanBitmap) {
        this.scanBitmap = scanBitmap;
    }

    public void setSelectedFilter(String selectedFilter) {
        this.selectedFilter = selectedFilter;
    }
}
