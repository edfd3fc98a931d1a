/*
 * Holds one calendar entry as seven strings, which the constructor sets and the getters return
 * unchanged, with no parsing or checking.
 */
package com.quavivo.smsbutler.CalenderView;

public class CalendarEvent {
  /**
   * The fields have no access modifier, so classes in this package can read and change them
   * directly.
   */
  String id;
  String name;
  String time;
  String date;
  String color;
  String description;
  String icon;

  public CalendarEvent(String id, String name, String time, String date, String color, String description, String icon) {
    this.id = id;
    this.name = name;
    this.time = time;
    this.date = date;
    this.color = color;
    this.description = description;
    this.icon = icon;
  }

  public String getIcon() {
    return icon;
  }

  public String getDescription() {
    return description;
  }

  public String getDate() {
    return date;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getColor() {
    return color;
  }

  public String getTime() {
    return time;
  }
}
