/*
 * Plain holder pairing an error Code string with its Message text.
 */
package com.lanlerio.aqsh.data.entity;

public class TxErrorEntry {
    public String Code;
    public String Message;
}
