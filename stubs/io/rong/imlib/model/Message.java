// Stand-in for the RongCloud IM SDK: an IM message (the stand-in delivers none).
package io.rong.imlib.model;

public class Message {
}
