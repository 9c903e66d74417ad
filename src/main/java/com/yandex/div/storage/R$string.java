/*
 * String resource ids for Android text lookups such as Resources.getString or Context.getString.
 * Those calls throw Resources.NotFoundException when the packaged resource table has no string
 * under the given number.
 */
package com.yandex.div.storage;

/**
 * As in the layout holder, each field is a compile-time constant that callers inline, so a changed
 * value reaches a caller only after that caller is rebuilt.
 */
public final class R$string {
  public static final int abc_action_bar_home_description=0x7f13001d;
  public static final int abc_action_bar_up_description=0x7f13001e;
  public static final int abc_action_menu_overflow_description=0x7f13001f;
  public static final int abc_action_mode_done=0x7f130020;
  public static final int abc_activity_chooser_view_see_all=0x7f130021;
  public static final int abc_activitychooserview_choose_application=0x7f130022;
  public static final int abc_capital_off=0x7f130023;
  public static final int abc_capital_on=0x7f130024;
  public static final int abc_menu_alt_shortcut_label=0x7f130025;
  public static final int abc_menu_ctrl_shortcut_label=0x7f130026;
  public static final int abc_menu_delete_shortcut_label=0x7f130027;
  public static final int abc_menu_enter_shortcut_label=0x7f130028;
  public static final int abc_menu_function_shortcut_label=0x7f130029;
  public static final int abc_menu_meta_shortcut_label=0x7f13002a;
  public static final int abc_menu_shift_shortcut_label=0x7f13002b;
  public static final int abc_menu_space_shortcut_label=0x7f13002c;
  public static final int abc_menu_sym_shortcut_label=0x7f13002d;
  public static final int abc_prepend_shortcut_label=0x7f13002e;
  public static final int abc_search_hint=0x7f13002f;
  public static final int abc_searchview_description_clear=0x7f130030;
  public static final int abc_searchview_description_query=0x7f130031;
  public static final int abc_searchview_description_search=0x7f130032;
  public static final int abc_searchview_description_submit=0x7f130033;
  public static final int abc_searchview_description_voice=0x7f130034;
  public static final int abc_shareactionprovider_share_with=0x7f130035;
  public static final int abc_shareactionprovider_share_with_application=0x7f130036;
  public static final int abc_toolbar_collapse_description=0x7f130037;
  /**
   * Values jump here from 0x7f130037 to 0x7f130643, and then to 0x7f1306ca. Ids are not
   * consecutive, so each must be referenced by its name and never computed.
   */
  public static final int search_menu_title=0x7f130643;
  public static final int status_bar_notification_info_overflow=0x7f1306ca;

  /**
   * Private so that no instance can exist; only the static fields are meant to be read.
   */
  private R$string() {
  }
}
