package com.scanlibrary.Utils;

import com.scanlibrary.Model.ScanDataModel;

import java.util.LinkedList;

/**
 * State shared by the scan screens.
 */
public class ScanConstants {

    /** The pages of the current scan session, in page order. */
    public static LinkedList<ScanDataModel> linkedListOfScanData = new LinkedList<>();
}
