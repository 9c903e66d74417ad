// Stand-in for the Juphoon JC SDK: result of a channel query (no query is made by the stand-in).
package com.juphoon.cloud;

public class JCMediaChannelQueryInfo {
}
