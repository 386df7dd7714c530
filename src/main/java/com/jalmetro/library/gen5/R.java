package com.jalmetro.library.gen5;

public final class R {
    private R() {}
    
    public final static class string {
        public static int app_name = 2131689665;

        private string() {}
    }
}
