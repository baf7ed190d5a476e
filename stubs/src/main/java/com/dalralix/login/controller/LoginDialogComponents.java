// Stand-in for the login library: the fields of the login dialog that can take the focus.
package com.dalralix.login.controller;

public enum LoginDialogComponents {
    LOGIN_FIELD, PASSWORD_FIELD
}
