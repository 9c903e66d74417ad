// Stand-in for the Juphoon JC SDK: login options (none are read by the stand-in).
package com.juphoon.cloud;

public class LoginParam {
}
