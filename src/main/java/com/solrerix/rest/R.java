package com.solrerix.rest;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020019;
    }
    public static final class layout {
        public static final int main=0x7f03001e;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int prefs_chkBoxUseDefaultMap=0x7f050002;
        public static final int prefs_listMaps=0x7f050005;
        public static final int prefs_listSummary=0x7f050004;
        public static final int prefs_useDefaultMapSummary=0x7f050003;
    }
    public static final class xml {
        public static final int prefs=0x7f040002;
    }
}
