/*
 * Four states for a file's transfer: created, uploaded, completed, failed.
 */
package com.cyrotia.model;

public enum FileStatus {
  CREATED, UPLOADED, COMPLETED, FAILED;
}
