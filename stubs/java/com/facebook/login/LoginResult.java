// Stand-in for the Facebook SDK's login result; with no Facebook account here, none is made.
package com.facebook.login;

public class LoginResult {
}
