/*
 * Base event record: name, timestamp, numeric type and string parameters.
 */
package com.calrenor.base.entity;

import java.util.Map;

public class TrackingEvent {
  public String name;
  public long timestamp;
  public int type;
  public Map<String, String> params;
}
