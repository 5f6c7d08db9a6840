/*
 * Holds the fully qualified C2D_MESSAGE permission name as a string constant.
 */
package com.teltenex.drfraud;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.teltenex.drfraud.permission.C2D_MESSAGE";
  }
}
