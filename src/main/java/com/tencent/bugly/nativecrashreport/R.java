package com.tencent.bugly.nativecrashreport;

public final class R {

    private R() {
    }

    public final static class string {

        public final static int app_name = 0x7f0a0002;

        private string() {
        }
    }
}
