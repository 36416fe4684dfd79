/*
 * Stand-in for libopencv_java3.so, the OpenCV library the scanner's native code (libScanner.so)
 * is built on, which can't be had here. ScanActivity only loads it, so it is empty; the edge
 * search and the warp live in scanner.c.
 */
