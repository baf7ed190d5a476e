// Stand-in for JNA's WinReg (the Windows registry roots): these machines have no registry; see Advapi32Util.
package com.sun.jna.platform.win32;

public interface WinReg {
    HKEY HKEY_CURRENT_USER = new HKEY("HKEY_CURRENT_USER");

    final class HKEY {
        private final String name;

        public HKEY(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
