// Stand-in for the login library's zoom choice of the login dialog.
package com.dalralix.login.controller;

public enum PlatformZoomValue {
    x100,
    x110,
    x125,
    x150
}
