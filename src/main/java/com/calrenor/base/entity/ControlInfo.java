/*
 * Holds server-sent feature and login-type switches as raw strings and turns each into a Boolean
 * on read. The getters use one of two parsing rules. The assistant and switching flags count as on
 * only for "1". The login-type, history and bind flags count as on unless the value is "0". Two
 * flags are public fields with no setter, so callers assign them directly.
 */
package com.calrenor.base.entity;

import java.io.Serializable;

public class ControlInfo implements Serializable {
  private static final long serialVersionUID = 1598605839985469091L;
  /**
   * Has no setter, so it is assigned directly. Its getter uses the default-on rule, so a null
   * value reads as true.
   */
  public String history_user_onoff_control;
  public String is_tip_bind;
  private String assistant_onoff_control;
  private String switching_onoff_control;
  private String login_type_onoff_facebook;
  private String login_type_onoff_google;
  private String login_type_onoff_line;
  private String login_type_onoff_twitter;
  private String login_type_onoff_vk;
  private String login_type_onoff_email;

  /**
   * True only for exactly "1". Null, "", "0" or "true" all give false, so the assistant and
   * switching features stay off until the value is set to "1".
   */
  private boolean parseOn(String switchValue) {
    return "1".equals(switchValue);
  }

  /**
   * The opposite default: anything but exactly "0", including null and "", gives true. An unset
   * login type or bind flag therefore counts as enabled.
   */
  private boolean parseNotOff(String s) {
    return !"0".equals(s);
  }

  public Boolean getAssistant_onoff_control() {
    return parseOn(assistant_onoff_control);
  }

  public void setAssistant_onoff_control(String assistant_onoff_control) {
    this.assistant_onoff_control = assistant_onoff_control;
  }

  public Boolean getSwitching_onoff_control() {
    return parseOn(switching_onoff_control);
  }

  public void setSwitching_onoff_control(String switching_onoff_control) {
    this.switching_onoff_control = switching_onoff_control;
  }

  /**
   * Each login-type getter uses the default-on rule. For example, null gives true, "1" gives true
   * and "0" gives false.
   */
  public Boolean getLogin_type_onoff_facebook() {
    return parseNotOff(login_type_onoff_facebook);
  }

  public Boolean getLogin_type_onoff_google() {
    return parseNotOff(login_type_onoff_google);
  }

  public Boolean getLogin_type_onoff_line() {
    return parseNotOff(login_type_onoff_line);
  }

  public Boolean getLogin_type_onoff_twitter() {
    return parseNotOff(login_type_onoff_twitter);
  }

  public Boolean getLogin_type_onoff_vk() {
    return parseNotOff(login_type_onoff_vk);
  }

  public Boolean getLogin_type_onoff_email() {
    return parseNotOff(login_type_onoff_email);
  }

  public Boolean getHistory_user_onoff_control() {
    return parseNotOff(history_user_onoff_control);
  }

  public Boolean getIs_tip_bind() {
    return parseNotOff(is_tip_bind);
  }

  public void setLogin_type_onoff_facebook(String login_type_onoff_facebook) {
    this.login_type_onoff_facebook = login_type_onoff_facebook;
  }

  public void setLogin_type_onoff_google(String login_type_onoff_google) {
    this.login_type_onoff_google = login_type_onoff_google;
  }

  public void setLogin_type_onoff_line(String login_type_onoff_line) {
    this.login_type_onoff_line = login_type_onoff_line;
  }

  public void setLogin_type_onoff_twitter(String login_type_onoff_twitter) {
    this.login_type_onoff_twitter = login_type_onoff_twitter;
  }

  public void setLogin_type_onoff_vk(String login_type_onoff_vk) {
    this.login_type_onoff_vk = login_type_onoff_vk;
  }

  public void setLogin_type_onoff_email(String login_type_onoff_email) {
    this.login_type_onoff_email = login_type_onoff_email;
  }
}
