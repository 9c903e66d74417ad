/*
 * Plain holder for one selectable language: its Locale, a display name, a code string and a byte
 * weight, all public and mutable.
 */
package com.lanlerio.aqsh.core.language;

import java.util.Locale;

public class LanguageEntry {
     public Locale locale;// 语言地区代码
     public String name;  // 语言的名称，显示用
     public String code;
     public byte weight;

     public LanguageEntry(Locale locale, String name, String code, byte weight) {
         this.name = name;
         this.code = code;
         this.weight = weight;
         this.locale = locale;
     }
}
